package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising id off the main thread through Google Play services' AdvertisingIdClient.
 * Without Play services, or when the user limits ad tracking, the id is empty.
 */
class AdvertisingIdUtils {
    private volatile boolean fetchComplete = false;
    private volatile String advertisingId = "";

    public void fetchAdvertisingIdAsync(final Context context) {
        fetchComplete = false;
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = info.isLimitAdTrackingEnabled() || info.getId() == null ? "" : info.getId();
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
