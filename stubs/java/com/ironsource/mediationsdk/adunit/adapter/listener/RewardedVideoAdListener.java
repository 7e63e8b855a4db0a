// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): LevelPlay's listener for a rewarded video ad
// unit's events.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface RewardedVideoAdListener extends InterstitialAdListener {
    void onAdRewarded();
}
