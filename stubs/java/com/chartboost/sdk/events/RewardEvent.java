// Stand-in for the Chartboost SDK (com.chartboost.sdk; an ad SDK, not rebuilt): an event of an ad, with the ad's location.
package com.chartboost.sdk.events;

public class RewardEvent {
    private final String location;
    private final int reward;

    public RewardEvent(String location, int reward) {
        this.location = location;
        this.reward = reward;
    }

    public int getReward() {
        return reward;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "RewardEvent(" + location + ")";
    }
}
