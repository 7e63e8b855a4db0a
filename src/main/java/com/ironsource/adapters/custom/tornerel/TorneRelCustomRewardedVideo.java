/*
 * Loads and shows TorneRel rewarded videos for ironSource. loadAd builds a new ad object, tags its
 * channel when the SDK supports it, and registers a listener that turns TorneRel events into
 * ironSource ones: load and failure, open and close, video start and end, click and reward. An
 * availability flag is raised on load and lowered on close. isAdAvailable returns that flag, and
 * showAd plays the current ad object.
 */
package com.ironsource.adapters.custom.tornerel;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.OnTorneRelRewardListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelRewardedAds;

import java.util.Map;

public class TorneRelCustomRewardedVideo extends BaseRewardedVideo<TorneRelCustomAdapter> {

    /**
     * Written by loadAd and by listener callbacks, and read by isAdAvailable.
     */
    private boolean mIsAdAvailable;
    /**
     * Null until loadAd runs with non-null adData.
     */
    private TorneRelRewardedAds mTorneRelRewardedAds;

    public TorneRelCustomRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(AdData adData, Context context, RewardedVideoAdListener listener) {
        if (adData != null) {
            // Get config
            Map<String, Object> config = adData.getConfiguration();
            String placementId = config.get("placementId").toString();

            // Each load creates a new ad object that replaces the previous one, and nothing is
            // available until that one loads. Callbacks from an older ad still write to the same
            // availability field.
            mTorneRelRewardedAds = new TorneRelRewardedAds(context);
            mIsAdAvailable = false;

            if (TorneRelReflectionUtils.hasApi(mTorneRelRewardedAds, "setChannel", String.class)) {
                TorneRelReflectionUtils.invoke(mTorneRelRewardedAds,
                        "setChannel",
                        new Class[] { String.class },
                        TorneRelConstants.CHANNEL);
            }
            mTorneRelRewardedAds.setAdUnitId(placementId);

            mTorneRelRewardedAds.setListener(new OnTorneRelRewardListener() {
                private boolean isClicked = false;

                @Override
                public void onAdLoaded() {
                    mIsAdAvailable = true;
                    listener.onAdLoadSuccess();
                }

                // A failed reward produces no ironSource event, so the user simply receives no
                // onAdRewarded.
                @Override
                public void onRewardFailed() {

                }

                @Override
                public void onAdShown() {
                    listener.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    // Clicks are counted once per loaded ad, since each load gets a fresh listener
                    // with its own flag.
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
                    listener.onAdLoadFailed(ErrorUtils.getType(torneRelAdError), torneRelAdError.getCode(), torneRelAdError.getMessage());
                }

                @Override
                public void onAdShowFailed(TorneRelAdError torneRelAdError) {
                    listener.onAdShowFailed(torneRelAdError.getCode(), torneRelAdError.getMessage());
                }

                // Video start and completion map to ironSource's started and ended events, which
                // are separate from the opened and closed events that bracket the whole ad.
                @Override
                public void onVideoStart() {
                    listener.onAdStarted();
                }

                @Override
                public void onVideoCompleted() {
                    listener.onAdEnded();
                }

                // The reward item's contents are not read; ironSource is only told that a reward
                // was earned.
                @Override
                public void onRewarded(TorneRelRewardedAds.RewardItem rewardItem) {
                    listener.onAdRewarded();
                }
            });

            mTorneRelRewardedAds.loadReward();
        }
    }

    @Override
    public void showAd(AdData adData, Activity activity, RewardedVideoAdListener listener) {
        // The availability flag is not consulted; with no prior load nothing happens and no
        // callback fires.
        if (mTorneRelRewardedAds != null) {
            mTorneRelRewardedAds.showReward();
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
