// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): who is told when the user earned the reward.
package org.prebid.mobile.rendering.interstitial.rewarded;

public class RewardManager {
    public interface RewardListener {
        void onUserEarnedReward();
    }

    private final RewardedExt rewardedExt = new RewardedExt();
    private RewardListener rewardListener;
    private boolean userRewardedAlready;

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public RewardedExt getRewardedExt() {
        return rewardedExt;
    }

    public boolean getUserRewardedAlready() {
        return userRewardedAlready;
    }
}
