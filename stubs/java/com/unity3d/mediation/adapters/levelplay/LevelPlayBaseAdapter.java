// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): a network adapter of the LevelPlay network API.
package com.unity3d.mediation.adapters.levelplay;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.unity3d.mediation.LevelPlay;

import java.util.List;

public abstract class LevelPlayBaseAdapter extends BaseAdapter {
    /** The host's switch for adapter debug logs: off. */
    public boolean isAdaptersDebugEnabled() {
        return false;
    }

    public void setMetaData(String key, List<String> values) {
    }

    public boolean isUsingActivityBeforeImpression(LevelPlay.AdFormat adFormat) {
        return true;
    }
}
