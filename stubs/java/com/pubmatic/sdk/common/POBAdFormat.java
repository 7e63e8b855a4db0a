// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt): the ad format a bidding signal is for.
package com.pubmatic.sdk.common;

public enum POBAdFormat {
}
