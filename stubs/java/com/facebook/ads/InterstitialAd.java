// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): an interstitial; show() reports it displayed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

/**
 * Loads through the shared bid ad, so only a non-empty bid loads; show() consumes a loaded ad and
 * posts onInterstitialDisplayed to the main thread, or returns false and posts nothing; cache
 * flags are stored but never read.
 */
public class InterstitialAd extends BidAd<InterstitialAdListener> {
    public static InterstitialAd latest;

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        final String bid;
        final EnumSet<CacheFlag> cacheFlags;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid, EnumSet<CacheFlag> cacheFlags) {
            this.listener = listener;
            this.bid = bid;
            this.cacheFlags = cacheFlags;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;
        private EnumSet<CacheFlag> cacheFlags = EnumSet.of(CacheFlag.NONE);

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> cacheFlags) {
            this.cacheFlags = cacheFlags;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid, cacheFlags);
        }
    }

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
        latest = this;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load(config.listener, config.bid);
    }

    public boolean show() {
        if (!consume()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> getAdListener().onInterstitialDisplayed(this));
        return true;
    }
}
