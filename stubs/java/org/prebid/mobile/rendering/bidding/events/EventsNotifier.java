// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the ad-loaded event, with the load time.
package org.prebid.mobile.rendering.bidding.events;

import org.prebid.mobile.rendering.networking.tracking.ServerConnection;

public class EventsNotifier {
    public static void notifyAdLoaded(String url, long loadTimeMillis) {
        if (url == null || url.isEmpty()) {
            return;
        }
        ServerConnection.fire(url + (url.contains("?") ? "&" : "?") + "loadtime=" + loadTimeMillis, 1);
    }
}
