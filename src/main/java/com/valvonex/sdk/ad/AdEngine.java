package com.valvonex.sdk.ad;

/**
 * Who serves an ad in the response's ad_engine; any other value is a mediated network.
 */
public enum AdEngine {
    VALVONEX("valvonex"),
    CUSTOM_JS("customjs");

    private final String value;

    AdEngine(String value) {
        this.value = value;
    }

    /**
     * @return the engine for a value, or null for a mediated or unknown one
     */
    public static AdEngine getByValue(String value) {
        for (AdEngine adEngine : values()) {
            if (adEngine.value.equals(value)) {
                return adEngine;
            }
        }
        return null;
    }
}
