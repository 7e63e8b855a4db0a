// Stand-in for the Maticoo ad SDK (an ad SDK, not rebuilt): its debug log, written to Android's log.
package com.zmaticoo.sdk.base.common.logging.log;

import android.util.Log;

public class AdLog {
    private static final AdLog singleton = new AdLog();

    public static AdLog getSingleton() {
        return singleton;
    }

    public void LogD(String message) {
        Log.d("Maticoo", message);
    }
}
