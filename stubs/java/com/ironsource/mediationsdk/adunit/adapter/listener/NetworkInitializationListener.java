// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt):
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
