/*
 * Static entry point that maps each ad request id to its measurement facade and forwards ad
 * lifecycle events to it. initOmSdk activates the measurement library. create picks a display or
 * WebView video facade from the renderer type and stores it under the request id. Every forwarding
 * method looks up the facade through getInstance, which returns null while measurement is
 * inactive, so all calls become silent no-ops until activation. destroy tears down the facade and
 * removes its entry.
 */
package com.valvonex.sdk.om;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.iab.omid.library.vrtcal.Omid;
import com.valvonex.sdk.ad.AdRenderer;
import com.valvonex.sdk.ad.WebViewVastAdRenderer;
import com.valvonex.sdk.ad.mraid.MraidAdRenderer;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OmFacade {
    private static final String LOG_TAG = "OmFacade";

    /**
     * Caches the library's active state. Once it is true, isOmActive stops asking the library.
     */
    private static final AtomicBoolean omActive = new AtomicBoolean(false);

    /**
     * Holds one facade per request id. Each access is synchronized on the map itself.
     */
    private static final Map<String, AbstractOmFacade> instanceMap = new HashMap<>();

    /**
     * Activation is posted to the main looper, so it may not have happened yet when this method
     * returns. Until it does, isOmActive reports false.
     */
    public static void initOmSdk(final Context context) {
        Vlog.v(LOG_TAG, "initOmSdk() called");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A second call after activation is logged and ignored.
                if (Omid.isActive()) {
                    Vlog.i(LOG_TAG, "OM SDK is already active.  Will not activate again.");
                    return;
                }

                try {
                    Vlog.v(LOG_TAG, "Attempting to activate OM SDK");

                    // Passes the application context rather than the given context.
                    Omid.activate(context.getApplicationContext());
                } catch (Exception ex) {
                    Vlog.w(LOG_TAG, "Exception initializing OM SDK: " + ex.toString());
                }
            }
        });
    }

    /**
     * Building a facade can block while its constructor downloads the measurement script.
     */
    public static void create(String requestId, AdRenderer adRenderer, String partnerName,
                              String omSdkUrl) {
        Vlog.v(LOG_TAG, "create() called with requestId=" + requestId +
                ", partnerName=" + partnerName + ", omSdkUrl=" + omSdkUrl);

        // An empty or null requestId or partnerName, or a null renderer, means no facade is
        // stored, so every later call for this id does nothing.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(partnerName) || (adRenderer == null)) {
            Vlog.d(LOG_TAG, "Cannot create OmFacade instance because a required parameter is null");

            return;
        }

        AbstractOmFacade instance = null;

        // MRAID renderers get display measurement and WebView VAST renderers get JavaScript-driven
        // video measurement. Any other renderer type gets no facade.
        if (adRenderer instanceof MraidAdRenderer) {
            instance = new DisplayOmFacade(partnerName, omSdkUrl);
        } else if (adRenderer instanceof WebViewVastAdRenderer) {
            instance = new WebViewVideoOmFacade(partnerName, omSdkUrl);
        } else {
            Vlog.d(LOG_TAG, "Cannot create OmFacade instance because the renderer type " +
                    adRenderer.getClass().getName() + " is unknown to OmFacade");
        }

        // A repeated requestId replaces the earlier facade without destroying it.
        if (instance != null) {
            synchronized (instanceMap) {
                instanceMap.put(requestId, instance);
            }
        }
    }

    /**
     * Falls back to the unmodified creative when there is no facade or measurement is inactive.
     */
    public static String injectOmSdk(String requestId, String creative) {
        AbstractOmFacade instance = getInstance(requestId);
        return (instance != null) ? instance.injectOmSdk(creative) : creative;
    }

    /**
     * This must run before the loaded and shown events, because it is the step that creates the
     * session those events need.
     */
    public static void onAdViewReady(String requestId, View adView) {
        Vlog.v(LOG_TAG, "onAdViewReady() called with requestId=" + requestId);

        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onAdViewReady(adView);
        }
    }

    /**
     * Each forwarder below looks up the facade and calls the method of the same name on it. A
     * missing facade or inactive measurement makes the call do nothing.
     */
    public static void onAdLoaded(String requestId, Float videoOffset) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onAdLoaded(videoOffset);
        }
    }

    public static void onAdShown(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onAdShown();
        }
    }

    public static void onVideoStarted(String requestId, float duration, float volume) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoStarted(duration, volume);
        }
    }

    public static void onVideoFirstQuartile(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoFirstQuartile();
        }
    }

    public static void onVideoMidpoint(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoMidpoint();
        }
    }

    public static void onVideoThirdQuartile(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoThirdQuartile();
        }
    }

    public static void onVideoComplete(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoComplete();
        }
    }

    public static void onVideoPausedByUser(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoPausedByUser();
        }
    }

    public static void onVideoResumedByUser(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoResumedByUser();
        }
    }

    public static void onVideoPausedDueToBuffering(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoPausedDueToBuffering();
        }
    }

    public static void onVideoResumedAfterBuffering(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoResumedAfterBuffering();
        }
    }

    public static void onVideoVolumeChange(String requestId, float volume) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoVolumeChange(volume);
        }
    }

    public static void onVideoSkipped(String requestId) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onVideoSkipped();
        }
    }

    public static void onCloseButtonAdded(String requestId, View closeButton) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onCloseButtonAdded(closeButton);
        }
    }

    public static void onCloseButtonRemoved(String requestId, View closeButton) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onCloseButtonRemoved(closeButton);
        }
    }

    public static void onAdSizeChanged(String requestId, View adView) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onAdSizeChanged(adView);
        }
    }

    public static void onAdViewReplaced(String requestId, View adView) {
        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.onAdViewReplaced(adView);
        }
    }

    /**
     * Returns null while measurement is inactive even if a facade was stored, and returns null for
     * an unknown id.
     */
    public static AbstractOmFacade getInstance(String requestId) {
        if (!isOmActive()) {
            return null;
        }

        synchronized (instanceMap) {
            return instanceMap.get(requestId);
        }
    }

    /**
     * The map entry is removed even when getInstance returned null, so an inactive-measurement
     * state still clears the id, though without finishing its session.
     */
    public static void destroy(String requestId) {
        Vlog.v(LOG_TAG, "destroy() called");

        AbstractOmFacade instance = getInstance(requestId);
        if (instance != null) {
            instance.destroy();
        }

        synchronized (instanceMap) {
            instanceMap.remove(requestId);
        }
    }

    protected static boolean isOmActive() {
        // The active state is cached in an AtomicBoolean once OM is active,
        // so the UI thread is only consulted while OM is not yet active.

        if (omActive.get()) {
            return true;
        }

        // The task writes the cache from the library's current state and returns it. A false
        // result leaves the cache false, so the next call checks again.
        FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                omActive.set(Omid.isActive());

                if (!omActive.get()) {
                    Vlog.v(LOG_TAG, "OM is not active");
                }

                return omActive.get();
            }
        });

        // The check runs through Util.runOnUiThread with a limit of 100 and false as the third
        // argument.
        return Util.runOnUiThread(futureTask, 100, false);
    }
}
