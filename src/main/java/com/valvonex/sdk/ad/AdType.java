package com.valvonex.sdk.ad;

/**
 * The placement an ad is requested for; its value is sent as device_placement.
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    DIGITAL_AUDIO("digital_audio");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
