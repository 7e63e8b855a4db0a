// Stand-in for the YSO Network SDK (com.ysocorp.ysonetwork; an ad SDK, not rebuilt): init, bid token, and full-screen ads that load
// for bid server data and show once. A load answers on the main thread. What the ad sends while shown (display,
// click, close) is driven by the caller through getDisplayListener().
package com.ysocorp.ysonetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ysocorp.ysonetwork.enums.YNEnumActionError;

import java.util.UUID;

public class YsoNetwork {
    public interface ActionLoad {
        void onLoad(YNEnumActionError error);
    }

    public interface ActionDisplay {
        void onDisplay(View view);

        void onClick();

        void onClose(boolean display, boolean complete);
    }

    private static boolean initialized;
    private static ActionDisplay displayListener;
    private static String loadedKey;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static String getVersion() {
        return "1.1.27";
    }

    /** The bidding token the network's bidder reads; null before init. */
    public static String getSignal() {
        return initialized ? UUID.randomUUID().toString() : null;
    }

    public static void interstitialLoad(String key, String serverData, ActionLoad listener) {
        load(key, serverData, listener);
    }

    public static void rewardedLoad(String key, String serverData, ActionLoad listener) {
        load(key, serverData, listener);
    }

    public static void interstitialShow(String key, ActionDisplay listener, Activity activity) {
        show(key, listener);
    }

    public static void rewardedShow(String key, ActionDisplay listener, Activity activity) {
        show(key, listener);
    }

    /** The listener of the ad shown last, for the caller to drive. */
    public static ActionDisplay getDisplayListener() {
        return displayListener;
    }

    private static void load(String key, String serverData, ActionLoad listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean filled = serverData != null && !serverData.isEmpty();
            loadedKey = filled ? String.valueOf(key) : null;
            if (listener != null) {
                listener.onLoad(filled ? YNEnumActionError.None : YNEnumActionError.NoFill);
            }
        });
    }

    private static void show(String key, ActionDisplay listener) {
        displayListener = listener;
        if (!String.valueOf(key).equals(loadedKey) && listener != null) {
            listener.onClose(false, false);
        }
        loadedKey = null;
    }
}
