// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): a rewarded video.
package com.tornerel.tax.api;

import android.content.Context;

public class TorneRelRewardedAds extends TorneRelAd<OnTorneRelRewardListener> {
    public static TorneRelRewardedAds latest;

    /** What the user earned. */
    public static class RewardItem {
        public RewardItem(String type, int amount) {
        }
    }

    public TorneRelRewardedAds(Context context) {
        latest = this;
    }

    public void loadReward() {
        load();
    }

    public void showReward() {
        showLoaded();
    }

    @Override
    void onLoaded(OnTorneRelRewardListener listener) {
        listener.onAdLoaded();
    }

    @Override
    void onFailedToLoad(OnTorneRelRewardListener listener, TorneRelAdError error) {
        listener.onAdFailedToLoad(error);
    }
}
