// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): one full-screen ad. A load answers on the main
// thread (loaded for a bid with markup, failed without); show() reports displayed and the impression, or a
// display failure; close() and click() are the user's, for the caller to drive on the ad that is showing.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialViewListener;
import org.prebid.mobile.rendering.models.AdDetails;

public class InterstitialView extends FrameLayout {
    /** The ad shown last. */
    public static InterstitialView showing;

    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialViewListener listener;
    private AdUnitConfiguration configuration;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialView(Context context) throws AdException {
        super(context);
        if (context == null) {
            throw new AdException("SDK internal error", "Context is null");
        }
    }

    public void setInterstitialViewListener(InterstitialViewListener listener) {
        this.listener = listener;
    }

    public AdUnitConfiguration getConfiguration() {
        return configuration;
    }

    public void loadAd(AdUnitConfiguration configuration, BidResponse bidResponse) {
        this.configuration = configuration;
        String adm = bidResponse.getWinningBid() == null ? null : bidResponse.getWinningBid().getAdm();
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adm != null && !adm.isEmpty()) {
                loaded = true;
                listener.onAdLoaded(this, new AdDetails());
            } else {
                listener.onAdFailed(this, new AdException("Server error", "No ad markup"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public void show() {
        showing = this;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!isAdLoaded()) {
                listener.onAdDisplayFailed(this, new AdException("SDK internal error", "Ad is not loaded"));
                return;
            }
            listener.onAdDisplayed(this);
            listener.onAdImpression(this);
        });
    }

    public void click() {
        main.post(() -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void close() {
        main.post(() -> {
            if (listener != null) {
                listener.onAdClosed(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
