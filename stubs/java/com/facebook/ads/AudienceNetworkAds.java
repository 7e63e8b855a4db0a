// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): its initialisation, answered on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * initialize sets one static flag at once and posts a success result to the main thread for any
 * listener set; isInitialized ignores its context and reads that flag.
 */
public class AudienceNetworkAds {
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        public InitResult(boolean success, String message) {
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (listener != null) {
                final InitListener l = listener;
                new Handler(Looper.getMainLooper()).post(() -> l.onInitialized(new InitResult(true, "Initialized")));
            }
        }
    }

    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
