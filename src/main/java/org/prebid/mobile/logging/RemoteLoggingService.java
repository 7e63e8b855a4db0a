package org.prebid.mobile.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.prebid.mobile.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends remote logs to the logging endpoint: one JSON POST per log, off the main thread. A failure is only
 * logged locally. The endpoint is read at send time, because RemoteLogger keeps one service for the process.
 */
public class RemoteLoggingService {
    private static final String TAG = "RemoteLoggingService";

    @Nullable
    private static volatile String endpoint;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * @param url the URL that logs are POSTed to; null stops sending
     */
    public static void setEndpoint(@Nullable String url) {
        endpoint = url;
    }

    public void sendRemoteLog(@NonNull RemoteLog log) {
        final String url = endpoint;
        if (url == null || url.isEmpty()) {
            LogUtil.debug(TAG, "No remote logging endpoint, log not sent: " + log.errorMessage);
            return;
        }
        executor.execute(() -> {
            try {
                byte[] body = log.toJsonObject().toString().getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code < 200 || code >= 300) {
                    LogUtil.error(TAG, "Remote log failed with HTTP " + code);
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "Remote log failed: " + e);
            }
        });
    }
}
