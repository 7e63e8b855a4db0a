package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the device's advertising id off the main thread through Google Play services' AdvertisingIdClient,
 * found by reflection so the plug-in runs without it. Without it, or when the user limits ad tracking, the id
 * is empty.
 */
class AdvertisingIdUtils {
    private volatile boolean fetchComplete = false;
    private volatile String advertisingId = "";

    public void fetchAdvertisingIdAsync(final Context context) {
        fetchComplete = false;
        new Thread(() -> {
            try {
                Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                Method isLimited = info.getClass().getMethod("isLimitAdTrackingEnabled");
                String id = (String) info.getClass().getMethod("getId").invoke(info);
                advertisingId = Boolean.TRUE.equals(isLimited.invoke(info)) || id == null ? "" : id;
            } catch (Throwable t) {
                Log.i("Evtavio", "Advertising id not available: " + t);
                advertisingId = "";
            }
            fetchComplete = true;
        }).start();
    }

    public boolean isFetchComplete() {
        return fetchComplete;
    }

    public String getAdvertisingIdString() {
        return advertisingId;
    }
}
