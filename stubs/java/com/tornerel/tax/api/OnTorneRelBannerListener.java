// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): the listener of a
// banner's events.
package com.tornerel.tax.api;

public interface OnTorneRelBannerListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(TorneRelAdError error);
}
