// Stand-in for the Maticoo ad SDK (an ad SDK, not rebuilt): its init, version and the adapter event reports,
// which it keeps.
package com.zmaticoo.sdk.base.common;

import android.content.Context;

import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.ArrayList;
import java.util.List;

public class ZMaticooAds {
    public interface InitCallback {
        void onSuccess();

        void onError(ComponentError error);
    }

    /** Every adapter event reported, as "event data". */
    public static final List<String> reports = new ArrayList<>();
    private static String appKey;

    public static void init(Context context, String appKey, InitCallback callback) {
        if (appKey == null || appKey.isEmpty()) {
            callback.onError(new ComponentError(10001, "appKey is empty"));
            return;
        }
        ZMaticooAds.appKey = appKey;
        callback.onSuccess();
    }

    public static boolean isInit() {
        return appKey != null;
    }

    public static String getSDKVersion() {
        return "1.7.6";
    }

    public static void adapterEventReport(String event, String data) {
        synchronized (reports) {
            reports.add(event + " " + data);
        }
    }
}
