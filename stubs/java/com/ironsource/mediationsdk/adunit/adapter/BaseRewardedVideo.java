// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): a full-screen ad unit. Adapters override one of two
// shapes; the host calls loadAd(AdData, Context, listener) and showAd(AdData, Activity, listener), and the other
// shape is reached through these defaults.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseRewardedVideo<T extends BaseAdapter> extends BaseAdUnit<T> {
    public BaseRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public void loadAd(AdData adData, Context context, RewardedVideoAdListener listener) {
        if (context instanceof Activity) {
            loadAd(adData, (Activity) context, listener);
        }
    }

    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener) {
    }

    public void showAd(AdData adData, Activity activity, RewardedVideoAdListener listener) {
        showAd(adData, listener);
    }

    public void showAd(AdData adData, RewardedVideoAdListener listener) {
    }

    public boolean isAdAvailable(AdData adData) {
        return false;
    }

    public void destroyAd(AdData adData) {
    }
}
