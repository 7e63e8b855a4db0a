// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): its adapter log, written to Android's log.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    ADAPTER_API,
    ADAPTER_CALLBACK,
    INTERNAL;

    public void verbose() {
        verbose("");
    }

    public void verbose(String message) {
        Log.v("IronSource " + name(), message);
    }

    public void error(String message) {
        Log.e("IronSource " + name(), message);
    }
}
