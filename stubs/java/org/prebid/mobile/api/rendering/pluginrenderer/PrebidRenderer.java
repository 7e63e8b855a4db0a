// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the SDK's own renderer: a banner is the bid's markup
// in a web view, an interstitial is the ad chain of AdChainInterstitialController.
package org.prebid.mobile.api.rendering.pluginrenderer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.AdChainInterstitialController;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayVideoListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;

public class PrebidRenderer implements PrebidMobilePluginRenderer {
    @Override
    public String getName() {
        return PrebidMobilePluginRegister.PREBID_MOBILE_RENDERER_NAME;
    }

    @Override
    public String getVersion() {
        // Fixed here, whereas Prebid Mobile's own renderer returns the SDK's version string.
        return "1.0.0";
    }

    @Override
    public JSONObject getData() {
        return null;
    }

    @Override
    public View createBannerAdView(Context context, DisplayViewListener displayViewListener, DisplayVideoListener displayVideoListener,
                                   AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse) {
        // The stub puts the markup in a bare WebView and reports only loaded or failed, ignoring
        // the video listener and the configuration. Prebid Mobile's renderer builds its own
        // display view, which also reports display, impression and click and can play video.
        WebView webView = new WebView(context);
        String adm = bidResponse.getWinningBid() == null ? null : bidResponse.getWinningBid().getAdm();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adm == null || adm.isEmpty()) {
                displayViewListener.onAdFailed(new AdException("Server error", "No ad markup"));
                return;
            }
            webView.loadDataWithBaseURL(null, adm, "text/html", "utf-8", null);
            displayViewListener.onAdLoaded();
        });
        return webView;
    }

    @Override
    public PrebidMobileInterstitialControllerInterface createInterstitialController(Context context,
                                                                                   InterstitialControllerListener listener,
                                                                                   AdUnitConfiguration adUnitConfiguration,
                                                                                   BidResponse bidResponse) {
        try {
            return new AdChainInterstitialController(context, listener);
        } catch (AdException e) {
            return null;
        }
    }

    @Override
    public boolean isSupportRenderingFor(AdUnitConfiguration adUnitConfiguration) {
        return true;
    }

    @Override
    public void registerEventListener(PluginEventListener pluginEventListener, String listenerKey) {
    }

    @Override
    public void unregisterEventListener(String listenerKey) {
    }
}
