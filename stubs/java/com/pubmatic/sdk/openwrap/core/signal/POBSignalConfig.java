// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt): the ad format a signal is for.
package com.pubmatic.sdk.openwrap.core.signal;

import com.pubmatic.sdk.common.POBAdFormat;

public class POBSignalConfig {
    public final POBAdFormat adFormat;

    private POBSignalConfig(POBAdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public static class Builder {
        private final POBAdFormat adFormat;

        public Builder(POBAdFormat adFormat) {
            this.adFormat = adFormat;
        }

        public POBSignalConfig build() {
            return new POBSignalConfig(adFormat);
        }
    }
}
