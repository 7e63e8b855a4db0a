// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): what an ad caches on load.
package com.facebook.ads;

public enum CacheFlag {
    NONE,
    VIDEO,
    ALL
}
