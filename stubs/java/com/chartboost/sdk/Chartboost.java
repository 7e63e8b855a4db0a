// Stand-in for the Chartboost SDK (com.chartboost.sdk; an ad SDK, not rebuilt): start with the app's id and signature, bidder token.
package com.chartboost.sdk;

import android.content.Context;

import java.util.UUID;

public class Chartboost {
    public interface StartCallback {
        void onStartCompleted(String error);
    }

    private static String appId;

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
            callback.onStartCompleted("Invalid app id or signature");
            return;
        }
        Chartboost.appId = appId;
        callback.onStartCompleted(null);
    }

    public static boolean isSdkStarted() {
        return appId != null;
    }

    public static String getSDKVersion() {
        return "9.7.0";
    }

    /** The bidder token; null before start. */
    public static String getBidderToken() {
        return isSdkStarted() ? UUID.randomUUID().toString() : null;
    }
}
