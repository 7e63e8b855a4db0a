// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): a banner: the view of the renderer that the bid
// names (the SDK's own by default). What the ad does once shown (impression, click, close) the caller drives
// through getDisplayViewListener().
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;

public class DisplayView extends FrameLayout {
    private final DisplayViewListener listener;
    private boolean destroyed;

    public DisplayView(Context context, DisplayViewListener listener, AdUnitConfiguration configuration, BidResponse bidResponse) {
        super(context);
        this.listener = listener;
        View content = PrebidMobilePluginRegister.getInstance().getPluginForPreferredRenderer(bidResponse)
                .createBannerAdView(context, listener, null, configuration, bidResponse);
        addView(content);
    }

    public DisplayViewListener getDisplayViewListener() {
        return listener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WebView) {
                ((WebView) getChildAt(i)).destroy();
            }
        }
        removeAllViews();
    }
}
