// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt): init, which answers on the main thread (success for a
// publisher with profiles, else INVALID_REQUEST), the log level it takes and COPPA, which it keeps.
package com.pubmatic.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OpenWrapSDK {
    public enum LogLevel {
        Debug
    }

    public static OpenWrapSDKConfig config;
    public static Boolean coppa;

    public static String getVersion() {
        return "4.3.0";
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static void setCoppa(boolean enable) {
        coppa = enable;
    }

    public static void initialize(Context context, OpenWrapSDKConfig openWrapSDKConfig, OpenWrapSDKInitializer.Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openWrapSDKConfig.publisherId != null && !openWrapSDKConfig.publisherId.isEmpty()
                    && !openWrapSDKConfig.profileIds.isEmpty()) {
                config = openWrapSDKConfig;
                listener.onSuccess();
            } else {
                listener.onFailure(new POBError(POBError.INVALID_REQUEST, "Invalid publisher or profile"));
            }
        });
    }
}
