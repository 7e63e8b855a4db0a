// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): a network's settings for its ad units; through it the
// host hands each ad unit its network's adapter.
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
    private final Object networkAdapter;

    public NetworkSettings(String providerName, Object networkAdapter) {
        this.networkAdapter = networkAdapter;
    }

    public Object getNetworkAdapter() {
        return networkAdapter;
    }
}
