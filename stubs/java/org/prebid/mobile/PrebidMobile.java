// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the account, the Prebid Server URL that bid
// requests go to, initialisation (answered on the main thread) and the plug-in renderers.
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.api.rendering.listeners.SdkInitializationListener;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;

public class PrebidMobile {
    public enum LogLevel {
        NONE,
        DEBUG,
        WARN,
        ERROR
    }

    private static String accountId = "";
    private static String customServerUrl = "";
    private static volatile boolean sdkInitialized;

    public static void setPrebidServerAccountId(String id) {
        accountId = id;
    }

    public static String getPrebidServerAccountId() {
        return accountId;
    }

    public static void setLogLevel(LogLevel level) {
    }

    /** The auction endpoint that bid requests are POSTed to. */
    public static void setCustomServerUrl(String url) {
        customServerUrl = url == null ? "" : url;
    }

    public static String getCustomServerUrlOrDefault() {
        return customServerUrl;
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void initializeSdk(Context context, String serverUrl, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InitializationStatus status;
            if (serverUrl == null || serverUrl.isEmpty()) {
                status = InitializationStatus.FAILED;
                status.setDescription("Prebid Server URL is not set");
            } else {
                customServerUrl = serverUrl;
                sdkInitialized = true;
                status = InitializationStatus.SUCCEEDED;
            }
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        });
    }

    public static void registerPluginRenderer(PrebidMobilePluginRenderer renderer) {
        PrebidMobilePluginRegister.getInstance().registerPlugin(renderer);
    }
}
