// Stand-in for the Ogury SDK (an ad SDK, not rebuilt): it keeps the configuration it was started with.
package com.ogury.sdk;

public class Ogury {
    public static OguryConfiguration startedWith;

    public static void start(OguryConfiguration configuration) {
        startedWith = configuration;
    }

    public static String getSdkVersion() {
        return "5.6.2";
    }
}
