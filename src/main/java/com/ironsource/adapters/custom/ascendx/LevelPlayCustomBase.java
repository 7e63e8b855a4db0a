/*
 * Static helpers shared by the LevelPlay custom adapters. They read load settings (floor price,
 * fetch flag, mediation ad unit id) from AdData, build the Prebid mediation metadata, sort a bid
 * fetch result into success or failure, and move work onto the main thread. waitForAdLoadComplete
 * and notifyAdLoadComplete work as a pair on one Semaphore, so a loading thread can block until a
 * listener reports that the load has ended.
 */
package com.ironsource.adapters.custom.ascendx;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.prebid.mobile.MediationMetadata;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.BidResponseCacheManager;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

class LevelPlayCustomBase {

    private static final String TAG = LevelPlayCustomBase.class.getSimpleName();
    /**
     * Bound to the main looper once, so posted runnables run on the UI thread whichever thread
     * calls runOnUiThread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    static MediationMetadata createMediationMetadata() {
        String adapterVersion = "0.12.0";
        return new MediationMetadata("LevelPlay", Utils.getLevelPlaySdkVersion(), adapterVersion);
    }

    /**
     * Runs r inline when already on the main thread and queues it otherwise, so callers can't
     * assume r has finished when this returns.
     */
    static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /**
     * Sends a fetch result one of three ways. A missing response or winning bid is a no-fill
     * failure. A winning bid priced under bidFloor is cached and still reported as no fill.
     * Anything else goes to onSuccess. With bidFloor 0.5, a bid at 0.3 is cached and fails, and a
     * bid at 0.5 succeeds.
     */
    static BidRequesterListener createBidRequestListener(
            String adUnitId,
            double bidFloor,
            OnRequestSuccess onSuccess,
            AdLoadListener adLoadListener
    ) {
        return new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse bidResponse) {
                if (bidResponse == null || bidResponse.getWinningBid() == null) {
                    adLoadListener.onLoadFailure(LevelPlayAdapterErrors.noFill(), adUnitId, bidResponse);
                } else {
                    if (bidResponse.getPrice() < bidFloor) {
                        // Hand over the bid to the cache manager, but avoid notifying
                        // the application-side that an ad was loaded (there isn't one).
                        BidResponseCacheManager.getInstance().putBidResponse(adUnitId, bidResponse);
                        adLoadListener.onLoadFailure(LevelPlayAdapterErrors.noFill(), adUnitId, bidResponse);
                    } else {
                        onSuccess.run(bidResponse);
                    }
                }
            }

            @Override
            public void onError(AdException exception) {
                adLoadListener.onLoadFailure(
                        LevelPlayAdapterErrors.failedToLoadAd("Fetch ad error: " + exception.getMessage()),
                        adUnitId,
                        null
                );
            }
        };
    }

    /**
     * Gives null when floorPrice is missing, blank or not a number: "0.25" gives 0.25, but "abc"
     * gives null, which callers treat as an invalid setting.
     */
    static Double getFloorPrice(AdData adData) {
        Double ret = null;
        String floorPriceStr = adData.getString("floorPrice");
        if (floorPriceStr != null && !floorPriceStr.trim().isEmpty()) {
            try {
                ret = Double.parseDouble(floorPriceStr);
            } catch (Exception e) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * A missing fetch key means false. Otherwise Boolean.parseBoolean is true only for "true" in
     * any letter case, so "yes" or "1" also give false.
     */
    static Boolean getFetchFlag(AdData adData) {
        Boolean ret = null;

        String fetchStr = adData.getString("fetch");
        if (fetchStr == null) {
            ret = false;
        } else {
            try {
                ret = Boolean.parseBoolean(fetchStr);
            } catch (Exception e) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Uses a non-empty adUnitId entry from the ad unit data, read with toString. It falls back to
     * acidPrebidAdUnitId when the map, the entry or the string is absent or empty.
     */
    static String getMediationAdUnitId(AdData adData, String acidPrebidAdUnitId) {
        String gpid = acidPrebidAdUnitId;

        Map<String, Object> adUnitData = adData.getAdUnitData();
        if (adUnitData != null) {
            Object gpidObject = adUnitData.get("adUnitId");
            if (gpidObject != null) {
                String mediationGpid = gpidObject.toString();
                if (!TextUtils.isEmpty(mediationGpid)) {
                    gpid = mediationGpid;
                }
            }
        }

        return gpid;
    }

    static BidResponse populateBidResponseFromCache(String adUnitId, double floorPrice) {
        return BidResponseCacheManager.getInstance().populateBidResponse(adUnitId, floorPrice);
    }

    /**
     * Only writes to the remote logger and skips no-fill errors. Telling the LevelPlay listener is
     * left to the caller.
     */
    static void sendLoadErr(LevelPlayAdapterError error, String adUnitId, BidResponse bidResponse) {
        if (error.adapterErrorType != AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL) {
            AdException adEx = new AdException(TAG, error.errorMessage);
            RemoteLogger.getInstance().logAdLoadFailed(adEx, adUnitId, bidResponse);
        }
    }

    /**
     * Blocks for up to 30 seconds waiting for a permit from notifyAdLoadComplete. The tryAcquire
     * result is ignored, so a timeout simply returns. An interrupt restores the thread's interrupt
     * flag.
     */
    static void waitForAdLoadComplete(final Semaphore signal) {
        if (signal != null) {
            try {
                signal.tryAcquire(30, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A release with no waiter leaves a permit behind, which a later wait on the same semaphore
     * takes at once.
     */
    static void notifyAdLoadComplete(final Semaphore signal) {
        if (signal != null) {
            signal.release();
        }
    }

    interface OnRequestSuccess {
        void run(BidResponse response);
    }
}
