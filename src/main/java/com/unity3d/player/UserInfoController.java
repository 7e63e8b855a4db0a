/*
 * Returns the device's ANDROID_ID, which requires UnityPlayer.currentActivity to be set.
 */
package com.unity3d.player;

import android.provider.Settings;

public class UserInfoController {
    public static String getAndroidId() {
        return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
