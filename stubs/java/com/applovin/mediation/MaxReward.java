// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt):
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
