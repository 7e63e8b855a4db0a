// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): the listener of an interstitial's events.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
