// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt):
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface InterstitialAdListener extends AdapterAdListener {
    void onAdShowSuccess();

    void onAdShowFailed(int errorCode, String errorMessage);

    void onAdVisible();

    void onAdStarted();

    void onAdEnded();

    void onAdClosed();
}
