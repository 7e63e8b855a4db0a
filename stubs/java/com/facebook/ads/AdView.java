// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): a banner view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Loads through a wrapped bid ad using the load config's bid, not the constructor's payload, and
 * relays each callback with this view as the ad; latest keeps the view built last.
 */
public class AdView extends FrameLayout implements Ad {
    public static AdView latest;

    private final BannerAd ad;

    private static class BannerAd extends BidAd<AdListener> {
        BannerAd(String placementId) {
            super(placementId);
        }
    }

    public static class AdViewLoadConfig {
        final AdListener listener;
        final String bid;

        AdViewLoadConfig(AdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;
        private String bid;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener, bid);
        }
    }

    public AdView(Context context, String placementId, String bidPayload) throws Exception {
        super(context);
        ad = new BannerAd(placementId);
        latest = this;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        ad.load(new AdListener() {
            @Override
            public void onError(Ad a, AdError adError) {
                config.listener.onError(AdView.this, adError);
            }

            @Override
            public void onAdLoaded(Ad a) {
                config.listener.onAdLoaded(AdView.this);
            }

            @Override
            public void onAdClicked(Ad a) {
                config.listener.onAdClicked(AdView.this);
            }

            @Override
            public void onLoggingImpression(Ad a) {
                config.listener.onLoggingImpression(AdView.this);
            }
        }, config.bid);
    }

    public AdListener getAdListener() {
        return ad.getAdListener();
    }

    @Override
    public boolean isAdInvalidated() {
        return ad.isAdInvalidated();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }
}
