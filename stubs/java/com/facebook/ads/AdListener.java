// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): the listener of an ad's events.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
