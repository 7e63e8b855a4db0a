// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): what every ad unit has: its network settings, through
// which the host links the unit to its network's adapter.
package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseAdUnit<T extends BaseAdapter> {
    private final NetworkSettings networkSettings;

    BaseAdUnit(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    @SuppressWarnings("unchecked")
    public T getNetworkAdapter() {
        return networkSettings == null ? null : (T) networkSettings.getNetworkAdapter();
    }
}
