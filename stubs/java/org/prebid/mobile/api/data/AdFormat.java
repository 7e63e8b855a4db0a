// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): an ad unit's formats.
package org.prebid.mobile.api.data;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    VAST,
    NATIVE
}
