/*
 * Loads one banner for the mediation host by turning the custom server parameters into a bid
 * request configuration, then building a display view for a winning bid. A cached bid that meets
 * the floor is used first. Only when there is none and the "fetch" flag is true does a network bid
 * request run. Every failure goes through onAdLoadFailed, which logs remotely via the base class
 * and then tells the host listener. The view is created on the UI thread, and the listener from
 * createBannerListener turns its events into host banner callbacks.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Locale;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.DisplayView;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;

public class MaxBannerManager extends MaxBaseManager {

    private static final String TAG = MaxBannerManager.class.getSimpleName();

    /**
     * Written on the UI thread when a bid wins; it is null until then and again after destroy.
     */
    private DisplayView adView;
    /**
     * Stored first in loadAd so that every failure path below can reach the host.
     */
    private MaxAdViewAdapterListener maxListener;

    public void loadAd(MaxAdapterResponseParameters parameters, MaxAdFormat format, Activity activity, MaxAdViewAdapterListener listener) {
        maxListener = listener;

        // Server Parameters
        HashMap<String, String> customParams = bundleToHashMap(parameters.getCustomParameters());
        // Null covers both a missing and an empty custom parameter bundle.
        if (customParams == null) {
            onAdLoadFailed(MaxAdapterErrors.invalidServerParameters(), "", null);
            return;
        }

        // Ad Unit Id
        String adUnitId = customParams.get("ad_unit_id");
        if (TextUtils.isEmpty(adUnitId)) {
            onAdLoadFailed(MaxAdapterErrors.emptyAdUnitId(), "", null);
            return;
        }

        // Floor Price
        Double floorPrice = getFloorPrice(customParams);
        if (floorPrice == null) {
            onAdLoadFailed(MaxAdapterErrors.emptyOrInvalidFloorPrice(), adUnitId, null);
            return;
        }

        // Ad Unit Configuration
        AdUnitConfiguration adUnitConfig = new AdUnitConfiguration();
        adUnitConfig.setConfigId(adUnitId);
        adUnitConfig.setAdFormat(AdFormat.BANNER);
        // The bid request asks for exactly the size of the format the host requested.
        adUnitConfig.addSize(new AdSize(format.getSize().getWidth(), format.getSize().getHeight()));

        // Locale.US keeps a dot as the decimal separator, so a floor of 0.5 becomes
        // {"ext":{"bidfloor":0.500000,"bidfloorcur":"USD"}}.
        String ortbConfig = String.format(Locale.US, "{\"ext\":{\"bidfloor\":%.6f,\"bidfloorcur\":\"USD\"}}", floorPrice);
        adUnitConfig.setImpOrtbConfig(ortbConfig);

        // GPID from the mediation ad unit id
        adUnitConfig.setGpid(getMediationAdUnitId(parameters, adUnitId));

        // Mediation Meta
        adUnitConfig.setMediationInfo(createMediationMetadata());

        /**
         * Creates the banner view for a winning bid response, from cache or from a fresh request
         */
        OnRequestSuccess applovinOnSuccess = bidResponse -> {
            DisplayViewListener bannerListener = createBannerListener(adUnitConfig, bidResponse);
            // A null activity cannot host the view, so even a winning bid ends as a load failure.
            if (activity != null) {
                AppLovinSdkUtils.runOnUiThread(() -> {
                    // The host hears of success only later, from the listener's onAdLoaded, once
                    // the view has loaded.
                    adView = new DisplayView(activity, bannerListener, adUnitConfig, bidResponse);
                });
            } else {
                onAdLoadFailed(MaxAdapterErrors.nullActivity(), adUnitId, bidResponse);
            }
        };

        // A cached response for this unit and floor skips both the fetch flag check and the
        // network request.
        BidResponse winningBidResponse = populateBidResponseFromCache(adUnitId, floorPrice);
        if (winningBidResponse != null) {
            applovinOnSuccess.run(winningBidResponse);
            return;
        }

        // Fetch Ad is checked so the process will perform a full request
        Boolean fetch = getFetchFlag(customParams);
        if (fetch == null) {
            onAdLoadFailed(MaxAdapterErrors.invalidFetchFlag(), adUnitId, null);
            return;
        }
        if (fetch) {
            // The request listener reports a below-floor bid as no fill and caches it, so a later
            // load with a lower floor may use it.
            new BidLoader(adUnitConfig, createBidRequestListener(adUnitId, floorPrice, applovinOnSuccess, this::onAdLoadFailed)).load();
        }
        // Otherwise return a failure
        else {
            // With fetch off and nothing cached, the load ends as no fill without any network
            // call.
            onAdLoadFailed(MaxAdapterErrors.noFill(), adUnitId, null);
        }
    }

    /**
     * Clearing the field means a second call does nothing.
     */
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
    }

    @Override
    protected void onAdLoadFailed(MaxAdapterError applovinError, String placementId, BidResponse bidResponse) {
        super.onAdLoadFailed(applovinError, placementId, bidResponse);
        if (maxListener != null) {
            maxListener.onAdViewAdLoadFailed(applovinError);
        } else {
            Log.e(TAG, applovinError.getErrorMessage());
        }
    }

    private DisplayViewListener createBannerListener(AdUnitConfiguration adUnit, BidResponse bidResponse) {
        return new DisplayViewListener() {

            @Override
            public void onAdLoaded() {
                if (maxListener != null) {
                    maxListener.onAdViewAdLoaded(adView);
                }
            }

            // Display is reported to the host on impression instead, so this method stays empty.
            @Override
            public void onAdDisplayed() {
            }

            @Override
            public void onAdImpression() {
                if (maxListener != null) {
                    maxListener.onAdViewAdDisplayed();
                }
            }

            @Override
            public void onAdFailed(AdException exception) {
                // The load failure goes both to the host and to the remote logger, together with
                // the config id and the bid.
                if (maxListener != null) {
                    maxListener.onAdViewAdLoadFailed(MaxAdapterErrors.failedToLoadAd(exception.getMessage()));
                }
                RemoteLogger.getInstance().logAdLoadFailed(exception, adUnit.getConfigId(), bidResponse);
            }

            @Override
            public void onAdClicked() {
                // A click is reported as both a click and an expansion, and a close below is
                // reported as a collapse and then a hide.
                if (maxListener != null) {
                    maxListener.onAdViewAdClicked();
                    maxListener.onAdViewAdExpanded();
                }
            }

            @Override
            public void onAdClosed() {
                if (maxListener != null) {
                    maxListener.onAdViewAdCollapsed();
                    maxListener.onAdViewAdHidden();
                }
            }
        };
    }
}
