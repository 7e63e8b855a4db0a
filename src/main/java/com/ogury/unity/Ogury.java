/*
 * Static bridge for Unity to start the Ogury Android SDK with an asset key, keep that key for
 * later reads, and report the SDK version.
 */
package com.ogury.unity;

import android.content.Context;

import com.ogury.sdk.OguryConfiguration;
import com.unity3d.player.UnityPlayer;

/**
 * This class will contain static wrapped method to call ogury android sdk from unity
 */
public class Ogury {

    /**
     * Null until start runs; each call to start overwrites it.
     */
    private static String assetKey;

    public static String getAssetKey() {
        return assetKey;
    }

    public static String getSdkVersion() {
        return com.ogury.sdk.Ogury.getSdkVersion();
    }

    public static void start(String key) {
        assetKey = key;
        // Needs UnityPlayer.currentActivity to be set; the configuration gets its application
        // context, not the activity itself.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        // Also records the Unity plugin version as monitoring info in the configuration.
        OguryConfiguration oguryConfiguration = new OguryConfiguration.Builder(context, key)
                .putMonitoringInfo("unity_plugin_version", "7.2.0")
                .build();
        com.ogury.sdk.Ogury.start(oguryConfiguration);
    }

}
