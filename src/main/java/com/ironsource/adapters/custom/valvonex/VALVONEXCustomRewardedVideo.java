/*
 * Adapts the Valvonex SDK's interstitial into an IronSource rewarded video. loadAd reads a numeric
 * zone id, creates a fresh ValvonexInterstitial under a lock, attaches a listener that forwards
 * each SDK event to that load's IronSource listener, and starts the load. The isAdAvailable flag
 * is shared by the callbacks and showAd: it is cleared when a load starts, set when the current ad
 * loads, and cleared on load failure, show failure and dismissal. showAd only plays an ad after a
 * successful loadAd, and it consumes the flag, so each load can be shown once.
 */
package com.ironsource.adapters.custom.valvonex;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class VALVONEXCustomRewardedVideo extends BaseRewardedVideo<VALVONEXCustomAdapter> {

    private final static String LOG_TAG = "VRTCustomRewardedVideo";

    private ValvonexInterstitial interstitial = null;
    /**
     * Written from SDK callbacks and read by the mediation layer, so it is atomic; showAd consumes
     * it with getAndSet so a loaded ad is shown at most once.
     */
    private AtomicBoolean isAdAvailable = new AtomicBoolean(false);
    /**
     * Guards replacing the interstitial in loadAd against reading it in showAd, so a show never
     * runs against a half-set-up instance.
     */
    private final Object lock = new Object();

    public VALVONEXCustomRewardedVideo(final NetworkSettings settings) {
        super(settings);
    }

    @Override
    public boolean isAdAvailable(final AdData adData) {
        return isAdAvailable.get();
    }

    @Override
    public void loadAd(final AdData adData, final Activity activity, final RewardedVideoAdListener rewardedVideoAdListener) {
        Log.v(LOG_TAG, "loadAd() called with data=" + adData.getConfiguration().toString());
        // Cleared first so an ad from an earlier load is not reported available while this load is
        // pending, or after the zone id fails to parse.
        isAdAvailable.set(false);

        int zoneId;
        try {
            // A missing or non-numeric zoneid makes parseInt throw. The broad catch turns that
            // into an immediate load failure with code 1002, creates no interstitial, and leaves
            // the previous instance in the field.
            zoneId = Integer.parseInt(adData.getString("zoneid"));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Exception parsing zoneid from adData=" + e);
            rewardedVideoAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, Reason.INVALID_PARAM.name());
            return;
        }

        synchronized (lock) {
            // Each load builds a new instance, and the identity checks in the load callbacks below
            // ignore results from the one it replaces.
            interstitial = new ValvonexInterstitial(activity);

            interstitial.setAdListener(new ValvonexInterstitialListener() {
                @Override
                public void onAdLoaded(ValvonexInterstitial interstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial loaded");
                    // A late result of an ad that a newer load replaced is not this load's.
                    if (interstitial != VALVONEXCustomRewardedVideo.this.interstitial) {
                        return;
                    }
                    try {
                        isAdAvailable.set(true);
                        rewardedVideoAdListener.onAdLoadSuccess();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdLoaded() on IronSource listener: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(ValvonexInterstitial interstitial, Reason reason) {
                    Log.v(LOG_TAG, "VALVONEX interstitial failed to load: " + reason);
                    // Same staleness check as onAdLoaded, so an old ad's failure cannot clear the
                    // flag or fail the current load.
                    if (interstitial != VALVONEXCustomRewardedVideo.this.interstitial) {
                        return;
                    }

                    // Only NO_FILL is reported as a no-fill; every other reason is an internal
                    // error. For example INVALID_PARAM gives INTERNAL with code 1002, and NO_FILL
                    // gives NO_FILL with code 1000.
                    AdapterErrorType errorType;
                    if (reason == Reason.NO_FILL) {
                        errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
                    } else {
                        errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
                    }

                    int errorCode = 1000;
                    if (reason == Reason.INVALID_PARAM) {
                        errorCode = 1002;
                    }

                    // Exceptions from the IronSource listener are logged here rather than thrown
                    // back into the SDK's callback.
                    try {
                        isAdAvailable.set(false);
                        rewardedVideoAdListener.onAdLoadFailed(errorType, errorCode, reason.toString());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdLoadFailed() on IronSource listener: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShown(ValvonexInterstitial interstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial shown");
                    try {
                        // One SDK shown event is reported as three IronSource events, in this
                        // order.
                        rewardedVideoAdListener.onAdShowSuccess();
                        rewardedVideoAdListener.onAdOpened();
                        rewardedVideoAdListener.onAdVisible();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdShown() on IronSource listener: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToShow(ValvonexInterstitial interstitial, Reason reason) {
                    Log.v(LOG_TAG, "VALVONEX interstitial failed to show");
                    isAdAvailable.set(false);

                    // Same code mapping as load failures, 1002 for INVALID_PARAM and 1000
                    // otherwise; show failures have no no-fill case.
                    int errorCode = 1000;
                    if (reason == Reason.INVALID_PARAM) {
                        errorCode = 1002;
                    }

                    try {
                        rewardedVideoAdListener.onAdShowFailed(errorCode, reason.toString());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdFailed() on IronSource listener: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(ValvonexInterstitial interstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial clicked");
                    try {
                        rewardedVideoAdListener.onAdClicked();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdClicked() on IronSource listener: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdVideoCompleted(ValvonexInterstitial interstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial ad video completed");
                    try {
                        // The reward is granted only when the SDK reports the video completed, so
                        // a user who dismisses early gets onAdClosed without onAdRewarded.
                        rewardedVideoAdListener.onAdRewarded();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdRewarded() on IronSource listener: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdDismissed(ValvonexInterstitial interstitial) {
                    Log.v(LOG_TAG, "VALVONEX interstitial dismissed");
                    // After dismissal the ad is spent, and a new loadAd is needed before the next
                    // show.
                    isAdAvailable.set(false);
                    try {
                        rewardedVideoAdListener.onAdClosed();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Exception calling onAdDismissed() on IronSource listener: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

            // The listener is attached before loading so no load result can arrive without a
            // handler.
            interstitial.loadAd(zoneId);
        }
    }

    @Override
    public void showAd(final AdData adData, final RewardedVideoAdListener rewardedVideoAdListener) {
        Log.v(LOG_TAG, "Attempting to show VALVONEX interstitial");
        synchronized (lock) {
            // The null check short-circuits, so the flag is only consumed when an instance exists;
            // a second showAd after one load finds it false and fails.
            if (interstitial != null && isAdAvailable.getAndSet(false)) {
                interstitial.showAd();
            } else {
                Log.i(LOG_TAG, "Unable to show VALVONEX interstitial because it has not been loaded");
                // Failures here go to the listener passed to showAd, while all later ad events go
                // to the one captured by loadAd.
                rewardedVideoAdListener.onAdShowFailed(1000, Reason.INVALID_STATE.name());
            }
        }
    }
}
