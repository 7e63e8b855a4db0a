// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): fire-and-forget GETs of tracking URLs, off the main thread.
package org.prebid.mobile.rendering.networking.tracking;

import java.net.HttpURLConnection;
import java.net.URL;

public class ServerConnection {
    private static final int RETRIES = 3;

    public static void fireImpWithRetry(String url) {
        fire(url, RETRIES);
    }

    public static void fire(String url, int attempts) {
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            for (int attempt = 0; attempt < attempts; attempt++) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code < 500) {
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
