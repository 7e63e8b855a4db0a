// Stand-in for the Chartboost SDK (com.chartboost.sdk; an ad SDK, not rebuilt): an event of an ad, with the ad's location.
package com.chartboost.sdk.events;

public class ImpressionEvent {
    private final String location;

    public ImpressionEvent(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "ImpressionEvent(" + location + ")";
    }
}
