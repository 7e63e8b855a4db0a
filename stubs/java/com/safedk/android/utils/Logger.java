// Stand-in for SafeDK (injected by AppLovin's build plug-in; no public artifact): a no-op log.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
