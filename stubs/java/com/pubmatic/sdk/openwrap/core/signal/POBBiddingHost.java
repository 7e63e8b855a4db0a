// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt):
package com.pubmatic.sdk.openwrap.core.signal;

public enum POBBiddingHost {
    UNITYLEVELPLAY
}
