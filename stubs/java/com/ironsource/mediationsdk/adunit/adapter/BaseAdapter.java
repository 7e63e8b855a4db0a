// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): a network's adapter, created by name and inited with the
// network's keys.
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseAdapter {
    public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);

    public abstract String getNetworkSDKVersion();

    public abstract String getAdapterVersion();

    public void setAdapterDebug(boolean enabled) {
    }

    public void setConsent(boolean consent) {
    }
}
