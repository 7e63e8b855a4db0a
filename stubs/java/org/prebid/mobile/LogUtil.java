// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): its log, written to Android's log.
package org.prebid.mobile;

import android.util.Log;

public class LogUtil {
    private static final String PREFIX = "Prebid:";

    public static void debug(String tag, String message) {
        Log.d(PREFIX + tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(PREFIX + tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(PREFIX + tag, message);
    }

    public static void error(String message) {
        Log.e(PREFIX + "Prebid", message);
    }

    public static void error(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, message, throwable);
    }
}
