// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt): the SDK instance that MAX hands its adapters.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static final String VERSION = "12.6.1";

    private final Context context;
    private final AppLovinSdkConfiguration configuration;

    public AppLovinSdk(Context context, AppLovinSdkConfiguration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    public Context getApplicationContext() {
        return context;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
