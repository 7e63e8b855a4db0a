// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): initialisation with the app's config.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAdConfig config;

    public static boolean isInitialized() {
        return config != null;
    }

    public static void initialize(Context context, FiveAdConfig fiveAdConfig) {
        config = fiveAdConfig;
    }

    public static FiveAdConfig getConfig() {
        return config;
    }

    public static String getSdkSemanticVersion() {
        return "2.8.20240827";
    }
}
