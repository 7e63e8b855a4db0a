package com.valvonex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

/**
 * Where a consent management platform may have stored the IAB keys: the app's default
 * preferences first, then Unity's PlayerPrefs file.
 */
public class IabUtil {
    public static Iterable<SharedPreferences> getSharedPreferencesList(Context context) {
        return Arrays.asList(PreferenceManager.getDefaultSharedPreferences(context),
                context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE));
    }
}
