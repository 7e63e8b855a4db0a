// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt): the reward a rewarded ad gives.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
