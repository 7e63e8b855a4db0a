package org.prebid.mobile.logging;

import androidx.annotation.NonNull;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends remote logs to the Prebid Server that the SDK bids through, at its path /log: one JSON POST per log, off
 * the main thread. A failure is only logged locally. The server is read at send time, because RemoteLogger keeps
 * one service for the process.
 */
public class RemoteLoggingService {
    private static final String TAG = "RemoteLoggingService";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void sendRemoteLog(@NonNull RemoteLog log) {
        final String server = PrebidMobile.getCustomServerUrlOrDefault();
        if (server == null || server.isEmpty()) {
            LogUtil.debug(TAG, "No Prebid Server, log not sent: " + log.errorMessage);
            return;
        }
        executor.execute(() -> {
            try {
                byte[] body = log.toJsonObject().toString().getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(new URL(server), "/log").openConnection();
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
