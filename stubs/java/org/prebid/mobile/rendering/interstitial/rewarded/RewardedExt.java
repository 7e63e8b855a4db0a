// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the rewarded part of a bid: its reward.
package org.prebid.mobile.rendering.interstitial.rewarded;

public class RewardedExt {
    private Reward reward;

    public Reward getReward() {
        return reward;
    }

    public void setReward(String type, int count) {
        reward = new Reward(type, count);
    }
}
