// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): the listener of an
// interstitial's events.
package com.tornerel.tax.api;

public interface OnTorneRelInterstitialListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(TorneRelAdError error);

    void onAdShowFailed(TorneRelAdError error);
}
