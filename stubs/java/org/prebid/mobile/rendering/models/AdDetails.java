// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served):
package org.prebid.mobile.rendering.models;

public class AdDetails {
}
