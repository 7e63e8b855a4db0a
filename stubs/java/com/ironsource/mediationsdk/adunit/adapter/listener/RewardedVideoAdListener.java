// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt):
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface RewardedVideoAdListener extends InterstitialAdListener {
    void onAdRewarded();
}
