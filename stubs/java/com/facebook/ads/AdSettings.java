// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): its settings: the test devices, kept.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    public static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }
}
