package com.ironsource.adapters.custom.ascendx;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;

/**
 * Tells LevelPlay that a shown interstitial is displayed and has its impression. The listener is null once
 * the ad was destroyed.
 */
interface InterstitialDisplayDelegate {
    void onAdDisplayed(InterstitialAdListener listener);

    void onAdImpression(InterstitialAdListener listener);
}
