// Stand-in for Google Play services' advertising-id client (a device service, not rebuilt): it answers the id and
// limit flag that the caller set as the device's, and throws when none is set, as the real one does without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    /** The device's advertising id; null: Google Play services is not available. */
    public static Info device;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (device == null) {
            throw new IOException("Google Play services not available");
        }
        return device;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
