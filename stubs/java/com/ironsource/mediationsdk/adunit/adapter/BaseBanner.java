// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): a banner ad unit.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseBanner<T extends BaseAdapter> extends BaseAdUnit<T> {
    public BaseBanner(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public abstract void loadAd(AdData adData, Activity activity, ISBannerSize size, BannerAdListener listener);

    public void destroyAd(AdData adData) {
    }
}
