// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): an ad's details, as listeners
// receive them.
package org.prebid.mobile.rendering.models;

public class AdDetails {
}
