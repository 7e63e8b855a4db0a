// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): init with the app key, channel, LGPD consent.
package com.tornerel.tax.api;

import android.content.Context;

public class TorneRelAds {
    private static Context context;
    public static String appKey;
    public static String channel;
    public static Integer lgpdConsent;

    public static boolean isInitialized() {
        return context != null;
    }

    public static void setChannel(String channel) {
        TorneRelAds.channel = channel;
    }

    public static void init(Context context, String appKey) {
        TorneRelAds.context = context.getApplicationContext();
        TorneRelAds.appKey = appKey;
    }

    /** 0: the user consents. */
    public static void setLGPDConsent(int consent) {
        lgpdConsent = consent;
    }

    public static String getSdkVersion() {
        return "1.16.3";
    }
}
