// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): a rewarded video.
package com.facebook.ads;

import android.content.Context;

/**
 * Loads through the shared bid ad; show() only consumes a loaded ad and sends no event, and
 * withFailOnCacheFailureEnabled ignores its argument.
 */
public class RewardedVideoAd extends BidAd<RewardedVideoAdListener> {
    public static RewardedVideoAd latest;

    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;
        final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withFailOnCacheFailureEnabled(boolean failOnCacheFailure) {
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
        latest = this;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(config.listener, config.bid);
    }

    public boolean show() {
        return consume();
    }
}
