// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): a banner, whose view is sized to its AdSize.
package com.tornerel.tax.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.tax.core.AdSize;

public class TorneRelBannerAds extends TorneRelAd<OnTorneRelBannerListener> {
    public static TorneRelBannerAds latest;

    private final View adView;
    private AdSize adSize = AdSize.Banner_320_50;
    private boolean autoRefresh = true;

    public TorneRelBannerAds(Activity activity) {
        adView = new View(activity);
        latest = this;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public View getAdView() {
        return adView;
    }

    public void loadBanner() {
        adView.setLayoutParams(new ViewGroup.LayoutParams(adSize.width, adSize.height));
        load();
    }

    @Override
    void onLoaded(OnTorneRelBannerListener listener) {
        listener.onAdLoaded();
    }

    @Override
    void onFailedToLoad(OnTorneRelBannerListener listener, TorneRelAdError error) {
        listener.onAdFailedToLoad(error);
    }
}
