// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): LevelPlay's listener for a network adapter's
// init result.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
