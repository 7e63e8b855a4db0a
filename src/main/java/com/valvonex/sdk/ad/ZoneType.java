package com.valvonex.sdk.ad;

/**
 * The kind of creative a zone serves, from the ad response's zone_type.
 */
public enum ZoneType {
    DISPLAY("display"),
    MRAID("mraid"),
    VAST("vast"),
    DAAST("daast");

    private final String value;

    ZoneType(String value) {
        this.value = value;
    }

    /**
     * @return the zone type for a value in any case, or null for an empty or unknown one
     */
    public static ZoneType getByValue(String value) {
        for (ZoneType zoneType : values()) {
            if (zoneType.value.equalsIgnoreCase(value)) {
                return zoneType;
            }
        }
        return null;
    }
}
