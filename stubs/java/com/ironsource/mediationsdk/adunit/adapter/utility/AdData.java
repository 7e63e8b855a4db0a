// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): the data the host hands an adapter: the network's or
// ad unit's keys, the ad unit's own data and, for bidding, the server data.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.HashMap;
import java.util.Map;

public class AdData {
    private final String serverData;
    private final Map<String, Object> configuration;
    private final Map<String, Object> adUnitData;

    public AdData(String serverData, Map<String, Object> configuration) {
        this(serverData, configuration, new HashMap<>());
    }

    public AdData(String serverData, Map<String, Object> configuration, Map<String, Object> adUnitData) {
        this.serverData = serverData;
        this.configuration = configuration;
        this.adUnitData = adUnitData;
    }

    public String getServerData() {
        return serverData;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    public Map<String, Object> getAdUnitData() {
        return adUnitData;
    }

    /** @return the key's value as text, or null when absent */
    public String getString(String key) {
        Object value = configuration.get(key);
        return value == null ? null : value.toString();
    }

    /** @return the key's value as a boolean, or null when absent */
    public Boolean getBoolean(String key) {
        Object value = configuration.get(key);
        return value == null ? null : (value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString()));
    }
}
