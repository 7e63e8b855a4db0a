package com.ironsource.adapters.custom.lineadsnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdViewEventListener;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Rewarded video for one FiveAdVideoReward at a time. It is both the load listener and the view
 * listener of that object, and passes FiveAd events on to the IronSource listener.
 */
public class LineAdsNetworkCustomRewardedVideo extends BaseRewardedVideo<LineAdsNetworkCustomAdapter> implements FiveAdLoadListener, FiveAdViewEventListener {
    private static final String TAG = LineAdsNetworkCustomRewardedVideo.class.getName();

    /*
     * The FiveAdVideoReward object used to load and show rewarded video ad.
     */
    private FiveAdVideoReward fiveAdVideoReward = null;

    /*
     * The RewardedVideoAdListener interface is used to notify IronSource of rewarded video events.
     */
    private RewardedVideoAdListener listener = null;

    /*
     * Whether the video shown now has played through; only then is the reward granted on close.
     */
    private boolean hasViewedThrough = false;

    public LineAdsNetworkCustomRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
        printDebugMessageIfEnabled("constructor");
    }

    private void printDebugMessageIfEnabled(String message) {
        // If no adapter is returned, the message is dropped. This can include the call made from
        // the constructor.
        LineAdsNetworkCustomAdapter adapter = getNetworkAdapter();
        if (adapter != null) {
            adapter.printDebugMessageIfEnabled(TAG, message);
        }
    }

    @Override
    // This function is used to define if the ad is available or not.
    public boolean isAdAvailable(AdData adData) {
        /*
         * This function determines the availability of Line ad.
         * If Line ad is available then true will be returned otherwise false.
         */
        printDebugMessageIfEnabled("isAdAvailable");
        // Only the LOADED state counts. A null object or any other state reports false.
        return (fiveAdVideoReward != null && fiveAdVideoReward.getState() == FiveAdState.LOADED);
    }

    @Override
    // This function is used to load an ad for the slot_id given in the ad data.
    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener) {
        printDebugMessageIfEnabled("loadAd");

        String slot_id = adData.getString("slot_id");
        // An empty slot_id fails at once with 1002 as an internal error. No new FiveAd object is
        // created, so the previous fiveAdVideoReward stays in place.
        if (slot_id.isEmpty()) {
            printDebugMessageIfEnabled("LineAdsNetwork Interstitial ad load failed, parameter slot_id is mandatory parameter.");
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, "parameter slot_id is mandatory parameter.");
            return;
        }

        // Each load replaces the previous object. Both listeners and the listener field are set
        // before loadAdAsync, so a load result always finds a listener to report to.
        fiveAdVideoReward = new FiveAdVideoReward(activity, slot_id);
        fiveAdVideoReward.setLoadListener(this);
        fiveAdVideoReward.setViewEventListener(this);
        this.listener = listener;
        fiveAdVideoReward.loadAdAsync();
    }

    @Override
    // This function is called when the ad is clicked and notifies IronSource of the click.
    public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdClick");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdClicked");
            listener.onAdClicked();
        }
    }

    @Override
    // This function is called when a view is closed; the reward is granted here.
    public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdClose");
        // The reward is sent on close only when onFiveAdViewThrough fired for this show, and
        // onAdRewarded then comes before onAdClosed.
        if (listener != null) {
            if (hasViewedThrough) {
                printDebugMessageIfEnabled("onAdRewarded");
                listener.onAdRewarded();
            }
            printDebugMessageIfEnabled("onAdClosed");
            listener.onAdClosed();
        }
    }

    @Override
    // This function is called on an impression and reports the ad as opened.
    public void onFiveAdImpression(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdImpression");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdOpened");
            // The impression, not onFiveAdStart, is what IronSource sees as opened.
            listener.onAdOpened();
        }
    }

    @Override
    // This function is used to indicate a successful ad load.
    public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdLoad");
        // Clearing the listener after a load result means any view event that arrives before
        // showAd is ignored, including close and so the reward.
        if (listener != null) {
            listener.onAdLoadSuccess();
            listener = null; // One time callback.
        }
    }

    @Override
    // This function is called if an error occurs while loading.
    public void onFiveAdLoadError(FiveAdInterface fiveAdInterface, FiveAdErrorCode fiveAdErrorCode) {
        printDebugMessageIfEnabled("onFiveAdLoadError, error code: " + fiveAdErrorCode.name());
        if (listener != null) {
            // NO_AD and SUPPRESSED are reported as no fill, everything else as internal error.
            AdapterErrorType adapter_error_type;
            switch (fiveAdErrorCode) {
                case NO_AD:
                case SUPPRESSED: {
                    adapter_error_type = AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
                    break;
                }
                default: {
                    adapter_error_type = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
                    break;
                }
            }
            printDebugMessageIfEnabled("onAdLoadFailed: " + adapter_error_type.name());
            listener.onAdLoadFailed(adapter_error_type, 1000, fiveAdErrorCode.name());
            listener = null; // The callback used for one event (Prevent from multiple callbacks).
        }
    }

    @Override
    // Only logged; no callback is associated with this event.
    public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdPause");
    }

    @Override
    // Only logged; no callback is associated with this event.
    public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdRecover");
    }

    @Override
    // Only logged; no callback is associated with this event.
    public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdReplay");
    }

    @Override
    // Only logged; no callback is associated with this event.
    public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdResume");
    }

    @Override
    // Only logged; no callback is associated with this event.
    public void onFiveAdStall(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdStall");
    }

    @Override
    // This function is called when the ad starts playing.
    public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdStart");
        if (listener != null) {
            printDebugMessageIfEnabled("onAdStarted");
            listener.onAdStarted();
        }
    }

    @Override
    // This function is used to indicate a failed ad show.
    public void onFiveAdViewError(FiveAdInterface fiveAdInterface, FiveAdErrorCode fiveAdErrorCode) {
        printDebugMessageIfEnabled("onFiveAdLoadError, error code: " + fiveAdErrorCode.name());
        if (listener != null) {
            printDebugMessageIfEnabled("onAdShowFailed");
            // Reported with code 1000 and the FiveAd error name as the message. The listener is
            // not cleared, so a later close is still reported.
            listener.onAdShowFailed(1000, fiveAdErrorCode.name());
        }
    }

    @Override
    // This function is called when the video ends.
    public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
        printDebugMessageIfEnabled("onFiveAdViewThrough");
        hasViewedThrough = true;
        if (listener != null) {
            printDebugMessageIfEnabled("onAdEnded");
            listener.onAdEnded();
        }
    }

    @Override
    // This function is used to show the video reward ad on the main thread.
    public void showAd(AdData adData, RewardedVideoAdListener listener) {
        printDebugMessageIfEnabled("showAd");
        // Posted to the main looper, so showAd returns before anything is shown and the result
        // comes back only through the listener. fiveAdVideoReward is read when the task runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fiveAdVideoReward == null) {
                // The rewarded video object unexpectedly null.
                printDebugMessageIfEnabled("RewardedVideo Ad show failed, FiveAdVideoReward object unexpectedly null.");
                listener.onAdShowFailed(1000, "FiveAdVideoReward object unexpectedly null");
                return;
            }
            // Set before show() so that view callbacks fired from then on, including the close
            // that grants the reward, reach this listener.
            this.listener = listener;
            hasViewedThrough = false;
            if (!fiveAdVideoReward.show()) {
                // show() returning false indicates the rewarded video ad has not been displayed.
                printDebugMessageIfEnabled("RewardedVideo Ad show failed, FiveAdVideoReward.show failed.");
                listener.onAdShowFailed(1000, "FiveAdVideoReward.show failed");
                return;
            }
            // Sent only when show() returned true.
            listener.onAdShowSuccess();
        });
    }
}
