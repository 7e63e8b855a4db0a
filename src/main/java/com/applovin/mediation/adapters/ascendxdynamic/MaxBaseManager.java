/*
 * Shared plumbing for the per-format managers: it parses the custom parameters, builds mediation
 * metadata, checks fetched bids against the floor and reports failed loads. Subclasses call
 * populateBidResponseFromCache first, and only on a miss pass createBidRequestListener to a bid
 * loader. Responses under the floor are put into the shared cache, where a later load for the same
 * unit can pick them up. onAdLoadFailed is meant to be extended: subclasses call it first and then
 * notify the host.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import org.prebid.mobile.MediationMetadata;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.BidResponseCacheManager;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

public abstract class MaxBaseManager {

    protected static final String TAG = MaxBaseManager.class.getSimpleName();

    /**
     * Callback for a bid that passed the floor check or came from the cache.
     */
    protected interface OnRequestSuccess {
        void run(BidResponse bidResponse);
    }

    protected interface OnLoadFailure {
        void run(MaxAdapterError applovinError, String placementId, BidResponse bidResponse);
    }

    protected MediationMetadata createMediationMetadata() {
        // Sent as the mediation platform name and versions with each ad unit configuration built
        // by the managers.
        return new MediationMetadata("AppLovin", AppLovinSdk.VERSION, "1.12.0");
    }

    /**
     * Prefers the host's own ad unit id and falls back to the network ad unit id when that is
     * empty.
     */
    protected String getMediationAdUnitId(MaxAdapterResponseParameters parameters, String adUnitId) {
        String placementId = parameters.getAdUnitId();
        return TextUtils.isEmpty(placementId) ? adUnitId : placementId;
    }

    protected BidRequesterListener createBidRequestListener(String adUnitId, double floorPrice, OnRequestSuccess onSuccess, OnLoadFailure onFailure) {
        return new BidRequesterListener() {
            @Override
            public void onError(AdException exception) {
                onFailure.run(MaxAdapterErrors.failedToLoadAd("Fetch ad error: " + exception.getMessage()), adUnitId, null);
            }

            @Override
            public void onFetchCompleted(BidResponse bidResponse) {
                // A missing response, or one without a winning bid, counts as no fill and is not
                // cached.
                if (bidResponse == null || bidResponse.getWinningBid() == null) {
                    onFailure.run(MaxAdapterErrors.noFill(), adUnitId, bidResponse);
                } else if (bidResponse.getPrice() < floorPrice) {
                    BidResponseCacheManager.getInstance().putBidResponse(adUnitId, bidResponse);
                    onFailure.run(MaxAdapterErrors.noFill(), adUnitId, bidResponse);
                } else {
                    onSuccess.run(bidResponse);
                }
            }
        };
    }

    protected Double getFloorPrice(Map<String, String> customParams) {
        // Floor Price
        String floorPrice = customParams.get("floor_price");
        // A blank or missing value gives null, which callers turn into a configuration error; text
        // that does not parse, such as "abc", also gives null.
        if ((floorPrice == null) || floorPrice.trim().isEmpty()) {
            return null;
        }

        try {
            return Double.parseDouble(floorPrice);
        } catch (Exception ignore) {
        }

        return null;
    }

    protected Boolean getFetchFlag(Map<String, String> customParams) {
        String fetch = customParams.get("fetch");
        // A missing "fetch" key counts as false rather than as an error.
        if (fetch == null) {
            return false;
        }

        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case; any other text
            // gives false.
            return Boolean.parseBoolean(fetch);
        } catch (Exception ignore) {
        }

        return null;
    }

    protected static HashMap<String, String> bundleToHashMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        HashMap<String, String> map = new HashMap<>();
        // An empty bundle returns null like a missing one; null values are skipped and all other
        // values are stored via toString.
        if (!bundle.isEmpty()) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }
                map.put(key, value.toString());
            }
        } else {
            return null;
        }

        return map;
    }

    protected BidResponse populateBidResponseFromCache(String adUnitId, double floorPrice) {
        // Asks the shared cache singleton for a response for this unit, checked against the floor.
        return BidResponseCacheManager.getInstance().populateBidResponse(adUnitId, floorPrice);
    }

    protected void onAdLoadFailed(MaxAdapterError maxAdapterError, String adUnitId, BidResponse bidResponse) {
        // No-fill errors are recognised by their code and skipped, so only other failures reach
        // the remote logger.
        if (maxAdapterError.getMediatedNetworkErrorCode() != MaxAdapterErrors.noFill().getMediatedNetworkErrorCode()) {
            AdException exception = new AdException(TAG, maxAdapterError.getMediatedNetworkErrorMessage());
            RemoteLogger.getInstance().logAdLoadFailed(exception, adUnitId, bidResponse);
        }
    }
}
