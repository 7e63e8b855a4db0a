// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): the listener of a
// full-screen ad's events.
package io.adn.sdk.publisher;

public interface AdnFullscreenAdListener {
    void onAdLoaded(AdnAdInfo adInfo);

    void onAdLoadFailed(AdnAdError error);

    void onAdShown(AdnAdInfo adInfo);

    void onAdShowFailed(AdnAdInfo adInfo, AdnAdError error);

    void onAdImpression(AdnAdInfo adInfo);

    void onAdClicked(AdnAdInfo adInfo);

    void onAdClosed(AdnAdInfo adInfo);

    default void onAdRewarded(AdnAdInfo adInfo) {
    }
}
