// Stand-in for the Chartboost SDK (com.chartboost.sdk; an ad SDK, not rebuilt): a rewarded ad at a location. cache() answers on the
// main thread: cached for a location (with or without a bid), else NO_AD_FOUND. show() shows a cached ad; what
// it sends then (impression, click, reward, dismiss) is driven by the caller through getCallback().
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public class Rewarded {
    /** The ad created last, for the caller to drive. */
    public static Rewarded latest;

    private final String location;
    private final RewardedCallback callback;
    private final Mediation mediation;
    private String bidResponse;
    private boolean cached;

    public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
        this.location = location;
        this.callback = callback;
        this.mediation = mediation;
        latest = this;
    }

    public void cache() {
        cache(null);
    }

    public void cache(String bidResponse) {
        this.bidResponse = bidResponse;
        new Handler(Looper.getMainLooper()).post(() -> {
            cached = location != null && !location.isEmpty();
            callback.onAdLoaded(new CacheEvent(location), cached ? null : new CacheError(CacheError.Code.NO_AD_FOUND));
        });
    }

    public boolean isCached() {
        return cached;
    }

    public void show() {
        callback.onAdRequestedToShow(new ShowEvent(location));
        callback.onAdShown(new ShowEvent(location), cached ? null : new ShowError(ShowError.Code.NO_AD_FOUND));
        cached = false;
    }

    public String getLocation() {
        return location;
    }

    public String getBidResponse() {
        return bidResponse;
    }

    public Mediation getMediation() {
        return mediation;
    }

    public RewardedCallback getCallback() {
        return callback;
    }
}
