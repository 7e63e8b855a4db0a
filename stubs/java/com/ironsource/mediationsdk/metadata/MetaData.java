// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): the value types of the meta data LevelPlay
// hands adapters.
package com.ironsource.mediationsdk.metadata;

public class MetaData {
    public enum MetaDataValueTypes {
        META_DATA_VALUE_BOOLEAN
    }
}
