// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): its version and ad formats.
package com.unity3d.mediation;

public class LevelPlay {
    public enum AdFormat {
        BANNER,
        INTERSTITIAL,
        REWARDED,
        NATIVE_AD
    }

    public static String getSdkVersion() {
        return "8.4.0";
    }
}
