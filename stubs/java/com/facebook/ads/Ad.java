// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): an ad.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();

    void destroy();
}
