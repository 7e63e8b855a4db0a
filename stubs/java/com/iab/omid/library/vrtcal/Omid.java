// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
