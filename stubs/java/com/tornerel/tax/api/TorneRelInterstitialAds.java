// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): an interstitial.
package com.tornerel.tax.api;

import android.content.Context;

public class TorneRelInterstitialAds extends TorneRelAd<OnTorneRelInterstitialListener> {
    public static TorneRelInterstitialAds latest;

    public TorneRelInterstitialAds(Context context) {
        latest = this;
    }

    public void loadInterstitial() {
        load();
    }

    public void show() {
        showLoaded();
    }

    @Override
    void onLoaded(OnTorneRelInterstitialListener listener) {
        listener.onAdLoaded();
    }

    @Override
    void onFailedToLoad(OnTorneRelInterstitialListener listener, TorneRelAdError error) {
        listener.onAdFailedToLoad(error);
    }
}
