/*
 * Loads and shows TorneRel interstitials for ironSource, keeping one ad object and an availability
 * flag in fields. loadAd creates the ad, registers a listener and starts the load. The listener
 * sets the flag on load, clears it on close, and forwards open, click and failure events. showAd
 * plays whatever ad object the last load created, and isAdAvailable just reads the flag, so loadAd
 * must run before either gives a useful result.
 */
package com.ironsource.adapters.custom.tornerel;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.OnTorneRelInterstitialListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelInterstitialAds;

import java.util.Map;

public class TorneRelCustomInterstitial extends BaseInterstitial<TorneRelCustomAdapter> {

    /**
     * Null until the first loadAd with non-null adData; replaced on every later load.
     */
    private TorneRelInterstitialAds mTorneRelInterstitialAds;
    /**
     * True between a successful load and the close of that ad; a failed load leaves it false
     * because loadAd cleared it.
     */
    private boolean mIsAdAvailable;

    public TorneRelCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(AdData adData, Context context, InterstitialAdListener listener) {
        if (adData != null) {
            Map<String, Object> config = adData.getConfiguration();
            String placementId = config.get("placementId").toString();

            // Each load replaces the previous ad object, so showAd always targets the most recent
            // one, and nothing is available until that one loads.
            mTorneRelInterstitialAds = new TorneRelInterstitialAds(context);
            mIsAdAvailable = false;

            if (TorneRelReflectionUtils.hasApi(mTorneRelInterstitialAds, "setChannel", String.class)) {
                TorneRelReflectionUtils.invoke(mTorneRelInterstitialAds,
                        "setChannel",
                        new Class[] { String.class },
                        TorneRelConstants.CHANNEL);
            }
            mTorneRelInterstitialAds.setAdUnitId(placementId);

            mTorneRelInterstitialAds.setListener(new OnTorneRelInterstitialListener() {
                private boolean isClicked = false;

                @Override
                public void onAdLoaded() {
                    mIsAdAvailable = true;
                    listener.onAdLoadSuccess();
                }

                @Override
                public void onAdShown() {
                    listener.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    // The click flag belongs to this load's listener, so each loaded ad reports at
                    // most one click.
                    if (!isClicked) {
                        listener.onAdClicked();

                        isClicked = true;
                    }
                }

                @Override
                public void onAdClosed() {
                    mIsAdAvailable = false;
                    listener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(TorneRelAdError torneRelAdError) {
                    // The error type comes from ErrorUtils.getType, while the TorneRel code and
                    // message are passed through unchanged.
                    listener.onAdLoadFailed(ErrorUtils.getType(torneRelAdError), torneRelAdError.getCode(), torneRelAdError.getMessage());
                }

                @Override
                public void onAdShowFailed(TorneRelAdError torneRelAdError) {
                    listener.onAdShowFailed(torneRelAdError.getCode(), torneRelAdError.getMessage());
                }
            });

            mTorneRelInterstitialAds.loadInterstitial();
        }
    }

    @Override
    public void showAd(AdData adData, Activity activity, InterstitialAdListener listener) {
        // The availability flag is not checked here; if no load has run, the call does nothing and
        // no callback fires.
        if (mTorneRelInterstitialAds != null) {
            mTorneRelInterstitialAds.show();
        }
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        return mIsAdAvailable;
    }

    @Override
    public void destroyAd(AdData adData) {
        // ignore
    }
}
