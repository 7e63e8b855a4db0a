// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): its settings, which take test devices.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceId) {
    }
}
