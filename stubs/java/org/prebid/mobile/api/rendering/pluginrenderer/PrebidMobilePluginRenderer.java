// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): a renderer that can draw a bid.
package org.prebid.mobile.api.rendering.pluginrenderer;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayVideoListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;

public interface PrebidMobilePluginRenderer {
    String getName();

    String getVersion();

    JSONObject getData();

    default void initialize(Context context) {
    }

    View createBannerAdView(Context context, DisplayViewListener displayViewListener, DisplayVideoListener displayVideoListener,
                            AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse);

    PrebidMobileInterstitialControllerInterface createInterstitialController(Context context,
                                                                            InterstitialControllerListener interstitialControllerListener,
                                                                            AdUnitConfiguration adUnitConfiguration,
                                                                            BidResponse bidResponse);

    boolean isSupportRenderingFor(AdUnitConfiguration adUnitConfiguration);

    void registerEventListener(PluginEventListener pluginEventListener, String listenerKey);

    void unregisterEventListener(String listenerKey);
}
