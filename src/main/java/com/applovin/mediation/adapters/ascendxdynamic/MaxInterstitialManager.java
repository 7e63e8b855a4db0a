/*
 * Loads and shows a full-screen interstitial through the Prebid rendering SDK for an AppLovin MAX
 * adapter, passing load, click, display, close and failure events to the MAX listener. The public
 * loadAd stores the listener; the private loadAd then checks the server's custom parameters,
 * builds an ad unit configuration, and either uses a cached bid or requests one with a BidLoader
 * when the fetch flag allows it. A bid from either source goes to the preferred plugin renderer on
 * the UI thread, which creates the controller held in interstitialController. showAd and destroy
 * act on that controller, so a load must come first. The listener from createInterstitialListener
 * turns controller events into MAX callbacks.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.models.AdPosition;

public class MaxInterstitialManager
        extends MaxBaseManager
{
    private static final String TAG = "MaxInterstitialManager";

    /**
     * Assigned on the UI thread when a renderer creates a controller; while it is null, showAd
     * reports a display failure.
     */
    private PrebidMobileInterstitialControllerInterface interstitialController;

    /**
     * Stored by the public loadAd before any other work, so every failure path below can reach it;
     * each use is null-checked, so a null listener only silences callbacks.
     */
    private MaxInterstitialAdapterListener maxListener;

    /**
     * Bridges controller events to MAX callbacks; the configuration and bid are captured so load
     * and display failures can be logged remotely with the config id and the bid involved.
     */
    private InterstitialControllerListener createInterstitialListener(final AdUnitConfiguration adUnitConfig, final BidResponse bidResponse)
    {
        return new InterstitialControllerListener()
        {
            @Override
            public void onInterstitialReadyForDisplay()
            {
                // Readiness for display, not the bid response, is what MAX is told counts as a
                // finished load.
                if (maxListener != null)
                {
                    maxListener.onInterstitialAdLoaded();
                }
            }

            @Override
            public void onInterstitialClicked()
            {
                if (maxListener != null)
                {
                    maxListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onInterstitialFailedToLoad(AdException adException)
            {
                if (maxListener != null)
                {
                    maxListener.onInterstitialAdLoadFailed(MaxAdapterErrors.failedToLoadAd(adException.getMessage()));
                }

                // Logged remotely even when no MAX listener is set.
                RemoteLogger.getInstance().logAdLoadFailed(adException, adUnitConfig.getConfigId(), bidResponse);
            }

            @Override
            public void onInterstitialImpression()
            {
                // MAX's displayed callback comes from the impression event, not from
                // onInterstitialDisplayed.
                if (maxListener != null)
                {
                    maxListener.onInterstitialAdDisplayed();
                }
            }

            // Forwards nothing because the display is already reported from
            // onInterstitialImpression; forwarding here too would report it twice.
            @Override
            public void onInterstitialDisplayed()
            {
            }

            @Override
            public void onInterstitialFailedToDisplay(AdException adException)
            {
                if (maxListener != null)
                {
                    maxListener.onInterstitialAdDisplayFailed(MaxAdapterErrors.failedToShowAd(adException.getMessage()));
                }

                // Like load failures, display failures are logged remotely whether or not a
                // listener is set.
                RemoteLogger.getInstance().logAdDisplayFailed(adException, adUnitConfig.getConfigId(), bidResponse);
            }

            @Override
            public void onInterstitialClosed()
            {
                if (maxListener != null)
                {
                    maxListener.onInterstitialAdHidden();
                }
            }
        };
    }

    /**
     * The listener must be stored before the private loadAd runs, because its early validation
     * failures go through onAdLoadFailed, which reads maxListener.
     */
    public void loadAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener)
    {
        maxListener = listener;

        loadAd(parameters, activity);
    }

    private void loadAd(MaxAdapterResponseParameters parameters, final Activity activity)
    {
        // A null map aborts the load; the ad unit id is not known yet, so this and the next
        // failure pass an empty id and no bid.
        final HashMap<String, String> customParams = bundleToHashMap(parameters.getCustomParameters());
        if (customParams == null)
        {
            onAdLoadFailed(MaxAdapterErrors.invalidServerParameters(), "", null);
            return;
        }

        final String adUnitId = customParams.get("ad_unit_id");

        // TextUtils.isEmpty treats a missing key and an empty string the same way.
        if (TextUtils.isEmpty(adUnitId))
        {
            onAdLoadFailed(MaxAdapterErrors.emptyAdUnitId(), "", null);
            return;
        }

        // A null floor from getFloorPrice aborts the load; from here on, failures carry the ad
        // unit id.
        final Double floorPrice = getFloorPrice(customParams);
        if (floorPrice == null)
        {
            onAdLoadFailed(MaxAdapterErrors.emptyOrInvalidFloorPrice(), adUnitId, null);
            return;
        }

        final AdUnitConfiguration configuration = new AdUnitConfiguration();

        configuration.setConfigId(adUnitId);
        // Both static interstitial and VAST video creatives are accepted, rendered full screen.
        configuration.setAdFormats(EnumSet.of(AdFormat.INTERSTITIAL, AdFormat.VAST));
        configuration.setAdPosition(AdPosition.FULLSCREEN);
        configuration.setIsSoundButtonVisible(true);
        // Locale.US keeps a dot as the decimal separator so the JSON stays valid in locales that
        // write a comma; a floor of 1.5 becomes {"ext":{"bidfloor":1.500000,"bidfloorcur":"USD"}}.
        configuration.setImpOrtbConfig(String.format(Locale.US, "{\"ext\":{\"bidfloor\":%.6f,\"bidfloorcur\":\"USD\"}}", floorPrice));
        configuration.setGpid(getMediationAdUnitId(parameters, adUnitId));
        configuration.setMediationInfo(createMediationMetadata());

        // Shared by the cache path and the network path, so a bid from either is rendered the same
        // way.
        final OnRequestSuccess onRequestSuccessListener = bidResponse -> {
            try
            {
                // A null lookup result is reported as an unsupported renderer, naming the renderer
                // and version the bid prefers.
                final PrebidMobilePluginRenderer preferredPluginRenderer = PrebidMobilePluginRegister.getInstance().getPluginForPreferredRenderer(bidResponse);

                if (preferredPluginRenderer != null)
                {
                    // Creating and loading the controller happen on the UI thread, and the
                    // controller is stored in the field here so showAd and destroy can reach it
                    // later.
                    AppLovinSdkUtils.runOnUiThread(() -> {
                        InterstitialControllerListener listener = createInterstitialListener(configuration, bidResponse);

                        interstitialController = preferredPluginRenderer.createInterstitialController(activity, listener, configuration, bidResponse);

                        // A null controller becomes a load failure now rather than surfacing later
                        // as a display failure in showAd.
                        if (interstitialController == null)
                        {
                            onAdLoadFailed(MaxAdapterErrors.interstitialControllerError("Unable to create InterstitialController. Failed to process bid."), adUnitId, bidResponse);
                            return;
                        }

                        interstitialController.loadAd(configuration, bidResponse);
                    });
                }
                else
                {
                    onAdLoadFailed(MaxAdapterErrors.interstitialControllerError(
                            "Renderer is unsupported: " + bidResponse.getPreferredPluginRendererName() + " ,version " + bidResponse.getPreferredPluginRendererVersion()), adUnitId, bidResponse);
                }
            }
            catch (Exception e)
            {
                // Exceptions thrown while this block runs become a load failure that carries the
                // exception message.
                onAdLoadFailed(MaxAdapterErrors.interstitialControllerError("Exception in interstitial controller (" + e.getMessage() + ")"), adUnitId, bidResponse);
            }
        };

        // A cached bid for this ad unit and floor is tried first; the fetch flag is read only when
        // none is cached.
        final BidResponse bidResponse = populateBidResponseFromCache(adUnitId, floorPrice);

        if (bidResponse != null)
        {
            onRequestSuccessListener.run(bidResponse);
        }
        else
        {
            final Boolean isFetchBidsEnabled = getFetchFlag(customParams);

            // A null flag fails with invalidFetchFlag instead of defaulting to either branch.
            if (isFetchBidsEnabled == null)
            {
                onAdLoadFailed(MaxAdapterErrors.invalidFetchFlag(), adUnitId, null);
                return;
            }

            if (isFetchBidsEnabled)
            {
                // Bid request failures are routed through this class's onAdLoadFailed override, so
                // both the base class and MAX hear about them.
                final BidLoader bidLoader = new BidLoader(configuration, createBidRequestListener(adUnitId, floorPrice, onRequestSuccessListener, this::onAdLoadFailed));
                bidLoader.load();
            }
            else
            {
                // With no cached bid and fetching turned off, the load ends with no fill.
                onAdLoadFailed(MaxAdapterErrors.noFill(), adUnitId, null);
            }
        }
    }

    /**
     * Calls show only on a controller that exists and has not expired; both other cases are
     * reported as display failures.
     */
    public void showAd()
    {
        if (interstitialController != null)
        {
            if (!interstitialController.isAdExpired())
            {
                interstitialController.show();
            }
            else if (maxListener != null)
            {
                maxListener.onInterstitialAdDisplayFailed(MaxAdapterErrors.adExpired());
            }
        }
        else if (maxListener != null)
        {
            maxListener.onInterstitialAdDisplayFailed(MaxAdapterErrors.failedToShowAd("InterstitialController is null"));
        }
    }

    /**
     * Does nothing when no controller was created.
     */
    public void destroy()
    {
        if (interstitialController != null)
        {
            interstitialController.destroy();
        }
    }

    /**
     * Validation, bid and controller-creation failures end up here: the base class handles them
     * first, then the MAX listener is told.
     */
    @Override
    protected void onAdLoadFailed(MaxAdapterError adapterError, String adUnitId, BidResponse bidResponse)
    {
        super.onAdLoadFailed(adapterError, adUnitId, bidResponse);

        if (maxListener != null)
        {
            maxListener.onInterstitialAdLoadFailed(adapterError);
        }
    }
}
