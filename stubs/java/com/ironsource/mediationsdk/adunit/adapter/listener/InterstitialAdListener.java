// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): LevelPlay's listener for an interstitial ad
// unit's events.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface InterstitialAdListener extends AdapterAdListener {
    void onAdShowSuccess();

    void onAdShowFailed(int errorCode, String errorMessage);

    void onAdVisible();

    void onAdStarted();

    void onAdEnded();

    void onAdClosed();
}
