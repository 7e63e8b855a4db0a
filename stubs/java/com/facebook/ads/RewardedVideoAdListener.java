// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): the listener of a rewarded video's events.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
