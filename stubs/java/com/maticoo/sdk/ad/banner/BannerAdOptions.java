// Stand-in for the Maticoo ad SDK (an ad SDK, not rebuilt): a banner's options.
package com.maticoo.sdk.ad.banner;

public class BannerAdOptions {
    public final String placementId;
    public final boolean autoRefresh;
    public final boolean canCloseAd;

    private BannerAdOptions(Builder builder) {
        placementId = builder.placementId;
        autoRefresh = builder.autoRefresh;
        canCloseAd = builder.canCloseAd;
    }

    public static class Builder {
        private final String placementId;
        private boolean autoRefresh = true;
        private boolean canCloseAd;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public Builder setCanCloseAd(boolean canCloseAd) {
            this.canCloseAd = canCloseAd;
            return this;
        }

        public BannerAdOptions build() {
            return new BannerAdOptions(this);
        }
    }
}
