// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): event tracking URLs.
package org.prebid.mobile.rendering.networking.tracking;

public class TrackingManager {
    private static final TrackingManager instance = new TrackingManager();

    public static TrackingManager getInstance() {
        return instance;
    }

    public void fireEventTrackingURL(String url) {
        ServerConnection.fire(url, 1);
    }
}
