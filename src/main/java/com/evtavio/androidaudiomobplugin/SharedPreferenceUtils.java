package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences, where consent platforms keep their IAB values. An absent key,
 * or one of another type, reads as "" or -1.
 */
class SharedPreferenceUtils {

    public boolean HasSharedPreferenceValue(String key, Context context) {
        return preferences(context).contains(key);
    }

    public String ReadSharedPreferenceStringValue(String key, Context context) {
        try {
            return preferences(context).getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    public int ReadSharedPreferenceIntValue(String key, Context context) {
        try {
            return preferences(context).getInt(key, -1);
        } catch (ClassCastException e) {
            return -1;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
