// Stand-in for the Ogury SDK (an ad SDK, not rebuilt): the start configuration.
package com.ogury.sdk;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class OguryConfiguration {
    public final String assetKey;
    public final Map<String, String> monitoringInfo;

    private OguryConfiguration(Builder builder) {
        assetKey = builder.assetKey;
        monitoringInfo = builder.monitoringInfo;
    }

    public static class Builder {
        private final String assetKey;
        private final Map<String, String> monitoringInfo = new LinkedHashMap<>();

        public Builder(Context context, String assetKey) {
            this.assetKey = assetKey;
        }

        public Builder putMonitoringInfo(String key, String value) {
            monitoringInfo.put(key, value);
            return this;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(this);
        }
    }
}
