// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt):
package com.pubmatic.sdk.common;

public enum POBAdFormat {
    BANNER,
    MREC,
    INTERSTITIAL,
    REWARDEDAD,
    NATIVE,
    APPOPENAD
}
