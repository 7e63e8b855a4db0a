// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt): the mediation host a bidding
// signal is for.
package com.pubmatic.sdk.openwrap.core.signal;

public enum POBBiddingHost {
    UNITYLEVELPLAY
}
