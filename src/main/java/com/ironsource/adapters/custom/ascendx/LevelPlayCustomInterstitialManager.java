/*
 * Loads and shows a LevelPlay interstitial through Prebid rendering. loadAd checks the AdData and
 * builds an AdUnitConfiguration. It then takes a cached bid, or fetches one when the fetch flag
 * allows. Every accepted bid goes to processBidResponse, which picks a plugin renderer and creates
 * the controller on the main thread. Controller events come back through an
 * InterstitialControllerListener that updates adAvailable and the stored LevelPlay listener, and
 * each load ends through an AdLoadListener that releases the caller's semaphore. showAd,
 * isAdAvailable and destroyAd share the controller, flag and listener fields with those callbacks.
 */
package com.ironsource.adapters.custom.ascendx;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.Semaphore;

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

class LevelPlayCustomInterstitialManager {

    /**
     * Created on the main thread in processBidResponse for each accepted bid, and left set by
     * destroyAd. showAd reads null here to mean loading never reached controller creation.
     */
    private PrebidMobileInterstitialControllerInterface interstitialController;
    /**
     * Set when a load completes and cleared by a load failure, a close or destroyAd. isAdAvailable
     * also checks the controller's own expiry.
     */
    private boolean adAvailable = false;
    /**
     * Stored by loadAd and read by the controller callbacks. Once destroyAd nulls it, callbacks
     * skip their LevelPlay notifications.
     */
    private InterstitialAdListener interstitialAdListener;
    private final InterstitialDisplayDelegate interstitialDisplayDelegate;

    public LevelPlayCustomInterstitialManager(InterstitialDisplayDelegate delegate) {
        this.interstitialDisplayDelegate = delegate;
    }

    //region Controller lifecycle
    public void loadAd(AdData adData, Context context, InterstitialAdListener listener, final Semaphore signal) {
        interstitialAdListener = listener;

        // This one listener links adAvailable, the LevelPlay failure notice and the semaphore
        // release. Each early failure below calls it once and then returns.
        AdLoadListener adLoadListener = createAdLoadListener(signal);

        String adUnitId = adData.getString("adUnitId");
        if (TextUtils.isEmpty(adUnitId)) {
            LevelPlayAdapterError error = LevelPlayAdapterErrors.emptyAdUnitId();
            adLoadListener.onLoadFailure(error, "", null);
            return;
        }

        Double bidFloor = LevelPlayCustomBase.getFloorPrice(adData);
        if (bidFloor == null) {
            LevelPlayAdapterError error = LevelPlayAdapterErrors.emptyOrInvalidFloorPrice();
            adLoadListener.onLoadFailure(error, adUnitId, null);
            return;
        }

        AdUnitConfiguration adUnitConfiguration = new AdUnitConfiguration();
        adUnitConfiguration.setConfigId(adUnitId);
        adUnitConfiguration.setAdFormats(EnumSet.of(AdFormat.INTERSTITIAL, AdFormat.VAST));
        adUnitConfiguration.setAdPosition(AdPosition.FULLSCREEN);
        adUnitConfiguration.setIsSoundButtonVisible(true);
        // Locale.US keeps a decimal point whatever the device locale. A floor of 0.5 becomes
        // {"ext":{"bidfloor":0.500000,"bidfloorcur":"USD"}}.
        adUnitConfiguration.setImpOrtbConfig(String.format(Locale.US, "{\"ext\":{\"bidfloor\":%.6f,\"bidfloorcur\":\"USD\"}}", bidFloor));

        String mediationAdUnitId = LevelPlayCustomBase.getMediationAdUnitId(adData, adUnitId);
        adUnitConfiguration.setGpid(mediationAdUnitId);

        adUnitConfiguration.setMediationInfo(LevelPlayCustomBase.createMediationMetadata());

        LevelPlayCustomBase.OnRequestSuccess onSuccess = (response) -> processBidResponse(
                context,
                adUnitConfiguration,
                response,
                adLoadListener
        );

        // A cached response for this unit and floor skips both the fetch flag and the network
        // request.
        BidResponse cachedBidResponse = LevelPlayCustomBase.populateBidResponseFromCache(adUnitId, bidFloor);
        if (null != cachedBidResponse) {
            onSuccess.run(cachedBidResponse);
        } else {
            // Only read when the cache has nothing. Null means the value was unparsable, and false
            // ends in no fill without any request.
            Boolean doBidFlag = LevelPlayCustomBase.getFetchFlag(adData);
            if (doBidFlag == null) {
                LevelPlayAdapterError error = LevelPlayAdapterErrors.invalidFetchFlag();
                adLoadListener.onLoadFailure(error, adUnitId, null);

                return;
            }

            if (doBidFlag) {
                // The request listener gets its own AdLoadListener on the same semaphore, so fetch
                // failures release the waiter just like the checks above.
                BidLoader bidLoader = new BidLoader(
                        adUnitConfiguration,
                        LevelPlayCustomBase.createBidRequestListener(
                                adUnitId,
                                bidFloor,
                                onSuccess,
                                createAdLoadListener(signal)
                        )
                );

                bidLoader.load();
            } else {
                LevelPlayAdapterError error = LevelPlayAdapterErrors.noFill();
                adLoadListener.onLoadFailure(error, adUnitId, null);
            }
        }
    }

    public void showAd(AdData adData, Activity activity, InterstitialAdListener listener) {
        LevelPlayCustomBase.runOnUiThread(() -> {
            // A missing controller is reported as "not initialized", apart from an ad that exists
            // but is unavailable, which is reported as expired.
            if (null == interstitialController) {
                LevelPlayAdapterError error = LevelPlayAdapterErrors.failedToShowAd(
                        "Interstitial not initialized. loadAd() has not been called yet."
                );

                // Show failures go to the listener passed to showAd, not to the stored one.
                listener.onAdShowFailed(error.errorCode, error.errorMessage);

                return;
            }

            if (!isAdAvailable(adData)) {
                LevelPlayAdapterError error = LevelPlayAdapterErrors.adExpired();
                listener.onAdShowFailed(error.errorCode, error.errorMessage);

                return;
            }

            interstitialController.show();
        });
    }

    public boolean isAdAvailable(AdData adData) {
        try {
            // All three conditions must hold, and adData is not read. Any Throwable from the
            // controller is logged and counts as unavailable.
            return adAvailable && null != interstitialController && !interstitialController.isAdExpired();
        } catch (Throwable t) {
            RemoteLogger.getInstance().logException(t, "LevelPlay::isAdAvailable");
            return false;
        }
    }

    public void destroyAd(AdData adData) {
        if (null != interstitialController) {
            // Destruction is queued on the main thread and the field keeps its value. With
            // adAvailable false, a later showAd reports expired rather than not initialized.
            LevelPlayCustomBase.runOnUiThread(() -> interstitialController.destroy());
        }

        if (null != interstitialAdListener) {
            interstitialAdListener = null;
        }

        adAvailable = false;
    }
    //endregion

    //region Internal
    private void processBidResponse(
            Context context,
            AdUnitConfiguration adUnitConfig,
            BidResponse bidResponse,
            AdLoadListener adLoadListener
    ) {
        try {
            PrebidMobilePluginRegister register = PrebidMobilePluginRegister.getInstance();
            // Picks the renderer preferred by the bid. Null means no registered plugin matches it,
            // and the load fails with the requested name and version.
            PrebidMobilePluginRenderer pluginRenderer = register.getPluginForPreferredRenderer(bidResponse);
            if (pluginRenderer == null) {
                LevelPlayAdapterError error = LevelPlayAdapterErrors.interstitialControllerError(
                        "Renderer is unsupported: " +
                                bidResponse.getPreferredPluginRendererName() +
                                " ," + "version " +
                                bidResponse.getPreferredPluginRendererVersion()
                );

                adLoadListener.onLoadFailure(error, adUnitConfig.getConfigId(), bidResponse);

                return;
            }

            // Controller creation and its loadAd run on the main thread. Their outcome arrives
            // later through controllerListener, which finishes this load.
            LevelPlayCustomBase.runOnUiThread(() -> {
                InterstitialControllerListener controllerListener =
                        createInterstitialListener(adUnitConfig, bidResponse, adLoadListener);

                interstitialController = pluginRenderer.createInterstitialController(
                        context,
                        controllerListener,
                        adUnitConfig,
                        bidResponse
                );

                // The renderer may decline to build a controller, which fails the load with this
                // bid attached.
                if (interstitialController == null) {
                    LevelPlayAdapterError error = LevelPlayAdapterErrors.interstitialControllerError(
                            "Unable to create InterstitialController. Failed to process bid."
                    );

                    adLoadListener.onLoadFailure(error, adUnitConfig.getConfigId(), bidResponse);
                } else {
                    interstitialController.loadAd(adUnitConfig, bidResponse);
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown before the main-thread block is queued, or while it runs inline,
            // become a controller-error load failure.
            String exMsg = ex.getMessage();
            LevelPlayAdapterError error = LevelPlayAdapterErrors.interstitialControllerError(
                    "Exception in interstitial controller (" + exMsg + ")"
            );

            adLoadListener.onLoadFailure(
                    error,
                    adUnitConfig.getConfigId(),
                    bidResponse
            );
        }
    }

    /**
     * Logs remotely for any error except no fill, then tells LevelPlay only if a listener is still
     * stored.
     */
    private void onAdLoadFailed(LevelPlayAdapterError error, String adUnitId, BidResponse bidResponse) {
        LevelPlayCustomBase.sendLoadErr(error, adUnitId, bidResponse);

        if (null != interstitialAdListener) {
            interstitialAdListener.onAdLoadFailed(error.adapterErrorType, error.errorCode, error.errorMessage);
        }
    }
    //endregion

    //region Listeners
    private AdLoadListener createAdLoadListener(final Semaphore signal) {
        // Both outcomes release the semaphore, so a waiting loader wakes on success or failure
        // alike.
        return new AdLoadListener() {
            @Override
            void onLoadSuccess() {
                adAvailable = true;
                LevelPlayCustomBase.notifyAdLoadComplete(signal);
            }

            @Override
            void onLoadFailure(LevelPlayAdapterError error, String adUnitId, BidResponse bidResponse) {
                adAvailable = false;
                onAdLoadFailed(error, adUnitId, bidResponse);
                LevelPlayCustomBase.notifyAdLoadComplete(signal);
            }
        };
    }

    private InterstitialControllerListener createInterstitialListener(
            AdUnitConfiguration adUnitConfig,
            BidResponse bidResponse,
            AdLoadListener adLoadListener
    ) {
        return new InterstitialControllerListener() {
            @Override
            public void onInterstitialReadyForDisplay() {
                // LevelPlay hears of success before adAvailable is set and the semaphore is
                // released.
                if (null != interstitialAdListener) {
                    interstitialAdListener.onAdLoadSuccess();
                }

                adLoadListener.onLoadSuccess();
            }

            @Override
            public void onInterstitialClicked() {
                if (null != interstitialAdListener) {
                    interstitialAdListener.onAdClicked();
                }
            }

            @Override
            public void onInterstitialFailedToLoad(AdException exception) {
                // A renderer failure after the bid was accepted goes through the same failure path
                // as the checks in loadAd.
                LevelPlayAdapterError error = LevelPlayAdapterErrors.failedToLoadAd(exception.getMessage());
                adLoadListener.onLoadFailure(error, adUnitConfig.getConfigId(), bidResponse);
            }

            @Override
            public void onInterstitialFailedToDisplay(AdException exception) {
                // Display failures bypass AdLoadListener, so adAvailable and the semaphore are
                // left untouched. The exception is also logged remotely.
                LevelPlayAdapterError error = LevelPlayAdapterErrors.failedToShowAd(exception.getMessage());

                if (null != interstitialAdListener) {
                    interstitialAdListener.onAdShowFailed(error.errorCode, error.errorMessage);
                }

                RemoteLogger.getInstance().logAdDisplayFailed(exception, adUnitConfig.getConfigId(), bidResponse);
            }

            @Override
            public void onInterstitialDisplayed() {
                // The delegate gets the current listener, which is null after destroyAd.
                interstitialDisplayDelegate.onAdDisplayed(interstitialAdListener);
            }

            @Override
            public void onInterstitialImpression() {
                interstitialDisplayDelegate.onAdImpression(interstitialAdListener);
            }

            @Override
            public void onInterstitialClosed() {
                if (null != interstitialAdListener) {
                    // adAvailable is cleared only while a listener is stored, so after destroyAd
                    // the close leaves the flag alone.
                    adAvailable = false;
                    interstitialAdListener.onAdClosed();
                }
            }
        };
    }
    //endregion
}
