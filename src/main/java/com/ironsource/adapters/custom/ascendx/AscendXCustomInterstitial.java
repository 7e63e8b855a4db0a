/*
 * Bridges LevelPlay's interstitial calls to a LevelPlayCustomInterstitialManager. Load, show,
 * availability and destroy pass straight to a manager built with this object as its display
 * delegate. The manager calls back into onAdDisplayed and onAdImpression, which become LevelPlay's
 * opened and show-success events.
 */
package com.ironsource.adapters.custom.ascendx;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * LevelPlay custom interstitial for AscendX: its LevelPlayCustomInterstitialManager loads and shows the ad;
 * displayed and impression reach LevelPlay as opened and show success.
 */
public class AscendXCustomInterstitial extends BaseInterstitial<AscendXCustomAdapter> implements InterstitialDisplayDelegate {

    /**
     * Each adapter instance builds its own manager, passing itself as the delegate.
     */
    private final LevelPlayCustomInterstitialManager manager = new LevelPlayCustomInterstitialManager(this);

    public AscendXCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(AdData adData, Context context, InterstitialAdListener listener) {
        manager.loadAd(adData, context, listener, null);
    }

    @Override
    public void showAd(AdData adData, Activity activity, InterstitialAdListener listener) {
        manager.showAd(adData, activity, listener);
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        return manager.isAdAvailable(adData);
    }

    @Override
    public void destroyAd(AdData adData) {
        manager.destroyAd(adData);
    }

    @Override
    public void onAdDisplayed(InterstitialAdListener listener) {
        // A null listener, which the delegate contract uses for a destroyed ad, turns this event
        // into a no-op.
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onAdImpression(InterstitialAdListener listener) {
        // The impression, not the display, is what LevelPlay hears as show success.
        if (listener != null) {
            listener.onAdShowSuccess();
        }
    }
}
