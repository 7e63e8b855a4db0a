// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): the meta data helpers adapters use.
package com.ironsource.mediationsdk.metadata;

public class MetaDataUtils {
    /** A boolean value is normalised to "true" or "false"; anything else stays as given. */
    public static String formatValueForType(String value, MetaData.MetaDataValueTypes type) {
        if (type == MetaData.MetaDataValueTypes.META_DATA_VALUE_BOOLEAN && value != null
                && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
            return value.toLowerCase();
        }
        return value;
    }

    public static boolean isValidMetaData(String key, String expectedKey, String value) {
        return key != null && key.equalsIgnoreCase(expectedKey) && value != null && !value.isEmpty();
    }

    public static boolean getMetaDataBooleanValue(String value) {
        return "true".equalsIgnoreCase(value);
    }
}
