/*
 * Plugs Audience Network rendering into Prebid Mobile. initialize starts the SDK once; the
 * listener it gets is always called, either by the SDK or posted to the main thread. Banner bids
 * become an SDK AdView whose listener forwards load, click and impression events to Prebid and
 * fires Prebid's tracking URLs. Interstitial bids get a FacebookInterstitialController, which
 * receives the bid later through its loadAd. Every path reads the placement id from the winning
 * bid's adm JSON.
 */
package com.lanrinex.mobile.pluginrenderers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.api.rendering.pluginrenderer.PluginEventListener;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayVideoListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;
import org.prebid.mobile.rendering.networking.tracking.ServerConnection;
import org.prebid.mobile.rendering.networking.tracking.TrackingManager;

public class FacebookPBMPluginRenderer implements PrebidMobilePluginRenderer {

    private static final String TAG = FacebookPBMPluginRenderer.class.getSimpleName();
    public static final String FB_PLUGIN_RENDERER_NAME = "facebook";
    public static final String FB_PLUGIN_RENDERER_VERSION = "1.0.0";

    /**
     * If the SDK is already up, the listener is posted to the main looper with a null result.
     * Callers are then still called back later, and never from inside this call.
     */
    public void initialize(Context context, AudienceNetworkAds.InitListener listener) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            Log.d(TAG, "initializing AudienceNetworkAds");
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(listener)
                    .initialize();
        } else {
            Log.d(TAG, "AudienceNetworkAds already initialized");
            Handler mainLooper = new Handler(Looper.getMainLooper());
            mainLooper.post(() -> listener.onInitialized(null));
        }
    }

    @Override
    public String getName() {
        return FB_PLUGIN_RENDERER_NAME;
    }

    @Override
    public String getVersion() {
        return FB_PLUGIN_RENDERER_VERSION;
    }

    @Override
    public View createBannerAdView(Context context, DisplayViewListener displayViewListener, DisplayVideoListener displayVideoListener,
                                   AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse) {
        // Each failure here returns an empty View, so the caller always gets a view. A missing bid
        // or bad adm is reported through onAdFailed, while an AdView constructor failure is only
        // logged.
        Bid winningBid = bidResponse.getWinningBid();
        if (winningBid == null) {
            displayViewListener.onAdFailed(new AdException("Server error", "winningBid is null"));
            return new View(context);
        }
        String placementId;
        try {
            JSONObject adm = new JSONObject(winningBid.getAdm());
            // For example, an adm of {"placement_id":"p1"} gives placementId "p1", and the full
            // adm string is also handed to the AdView as the bid payload.
            placementId = adm.getString("placement_id");
        } catch (Exception e) {
            LogUtil.error("message: " + e.getMessage());
            displayViewListener.onAdFailed(new AdException("Server error", "adm is malformed, bidder: AudienceNetwork"));
            return new View(context);
        }

        AdView adView;
        try {
            adView = new AdView(context, placementId, winningBid.getAdm());
        } catch (Exception e) {
            LogUtil.error("message:" + e.getMessage());
            return new View(context);
        }

        AdListener listener = getAdListener(displayViewListener, winningBid);
        adView.loadAd(adView.buildLoadAdConfig()
                .withAdListener(listener)
                .withBid(winningBid.getAdm())
                .build());
        return adView;
    }

    /**
     * Static, so the listener captures only the Prebid listener and the winning bid, not this
     * renderer. Tracking URLs come from that captured bid.
     */
    private static AdListener getAdListener(DisplayViewListener displayViewListener, Bid winningBid) {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                displayViewListener.onAdFailed(new AdException("Third Party SDK", adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                displayViewListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                displayViewListener.onAdClicked();

                String clickEventUrl = winningBid.getPrebid().getClickEventUrl();
                if (org.prebid.mobile.rendering.utils.helpers.Utils.isNotBlank(clickEventUrl)) {
                    LogUtil.debug(TAG, "Ad click fired");
                    TrackingManager.getInstance().fireEventTrackingURL(clickEventUrl);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Displayed is reported before impression on every logged impression, and then the
                // bid's own impression event URL is fired if it is not empty.
                displayViewListener.onAdDisplayed();
                displayViewListener.onAdImpression();

                String trackingUrl = winningBid.getPrebid().getImpEventUrl();
                if (trackingUrl != null && !trackingUrl.isEmpty()) {
                    LogUtil.debug(TAG, "Impression fired");
                    ServerConnection.fireImpWithRetry(trackingUrl);
                }
            }
        };
    }

    @Override
    public PrebidMobileInterstitialControllerInterface createInterstitialController(Context context,
                                                                                    InterstitialControllerListener interstitialControllerListener,
                                                                                    AdUnitConfiguration adUnitConfiguration,
                                                                                    BidResponse bidResponse) {
        // The configuration and bid response are not used here; the controller gets them through
        // its own loadAd.
        return new FacebookInterstitialController(context, interstitialControllerListener);
    }

    @Override
    public void registerEventListener(PluginEventListener pluginEventListener, String listenerKey) {

    }

    @Override
    public boolean isSupportRenderingFor(AdUnitConfiguration adUnitConfiguration) {
        // True if the ad unit matches any one of the four formats.
        return adUnitConfiguration.isAdType(AdFormat.BANNER) || adUnitConfiguration.isAdType(AdFormat.INTERSTITIAL) ||
                adUnitConfiguration.isAdType(AdFormat.VAST) || adUnitConfiguration.isAdType(AdFormat.NATIVE);
    }

    @Override
    public void unregisterEventListener(String listenerKey) {

    }

    @Override
    public JSONObject getData() {
        return null;
    }
}
