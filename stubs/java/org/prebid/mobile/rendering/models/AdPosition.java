// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): where an ad is placed.
package org.prebid.mobile.rendering.models;

public enum AdPosition {
    UNDEFINED,
    HEADER,
    FOOTER,
    FULLSCREEN
}
