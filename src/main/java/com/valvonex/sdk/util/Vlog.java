package com.valvonex.sdk.util;

import android.util.Log;

/**
 * The SDK's log. A message is written when its level reaches Config's log level. h() carries
 * sensitive payloads (bodies, ids) and is written only at the VERBOSE level. Logging never throws.
 */
public class Vlog {
    private static final String TAG_PREFIX = "Valvonex:";

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void h(String tag, String msg) {
        if (Config.getLogLevel() <= Log.VERBOSE) {
            log(Log.VERBOSE, tag, msg);
        }
    }

    private static void log(int level, String tag, String msg) {
        try {
            if (level >= Config.getLogLevel()) {
                Log.println(level, TAG_PREFIX + tag, String.valueOf(msg));
            }
        } catch (Throwable ignored) {
        }
    }
}
