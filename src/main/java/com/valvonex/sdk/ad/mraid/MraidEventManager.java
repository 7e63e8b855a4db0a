/*
 * Routes MRAID lifecycle and visibility events to listeners grouped by request id, through one
 * static registry that every caller in the process shares. Listeners register and unregister under
 * a lock on the map. Each fire method takes a snapshot of the id's listeners and then calls each
 * one on the caller's thread without holding the lock, so a callback may add or remove listeners
 * during dispatch. An id with no registered listeners gets no calls.
 */
package com.valvonex.sdk.ad.mraid;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MraidEventManager {
    /**
     * The map itself is the lock for every access. A list is created for an id when its first
     * listener is added and is never taken out of the map, so an id whose listeners have all been
     * removed keeps an empty list.
     */
    private static Map<String, List<MraidEventListener>> listeners = new HashMap<String, List<MraidEventListener>>();

    // Listener management
    public static void addListener(String requestId, MraidEventListener mraidEventListener) {
        synchronized (listeners) {
            // No duplicate check is made: adding the same listener twice puts two entries in the
            // list, and that listener then gets each event twice.
            if (listeners.get(requestId) == null) {
                listeners.put(requestId, new ArrayList<MraidEventListener>());
            }

            listeners.get(requestId).add(mraidEventListener);
        }
    }

    public static void removeListener(String requestId, MraidEventListener mraidEventListener) {
        synchronized (listeners) {
            // Removing from an id that was never registered does nothing. ArrayList.remove(Object)
            // drops only the first equal entry, so a listener added twice must be removed twice.
            if (listeners.get(requestId) == null) {
                return;
            }

            listeners.get(requestId).remove(mraidEventListener);
        }
    }

    // Event callbacks
    public static void fireActivityStackPushEvent(String requestId, Activity activity) {
        // The loop iterates a copy, so a listener that unregisters itself here (as
        // MraidExposureTracker.destroy does) does not change the list being walked.
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onActivityStackPush(activity);
        }
    }

    public static void fireActivityStackPopEvent(String requestId, Activity activity) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onActivityStackPop(activity);
        }
    }

    public static void fireAdDismissedByAdEvent(String requestId) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onAdDismissedByAd();
        }
    }

    public static void fireAdDismissedByAppEvent(String requestId) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onAdDismissedByApp();
        }
    }

    public static void fireExpandedAdCollapsedByAdEvent(String requestId) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onExpandedAdCollapsedByAd();
        }
    }

    public static void fireExpandedAdCollapsedByUserEvent(String requestId) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onExpandedAdCollapsedByUser();
        }
    }

    /**
     * Both orientation arguments are passed to each listener exactly as the caller supplied them.
     */
    public static void fireOrientationRulesChangedEvent(String requestId, boolean allowOrientationChange, String forceOrientation) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onOrientationRulesChanged(allowOrientationChange,forceOrientation);
        }
    }

    public static void fireAdViewVisibilityUpdatedEvent(String requestId, Rect rect) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onAdViewVisibilityUpdated(rect);
        }
    }

    public static void fireHelperActivityFinishedEvent(String requestId) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onHelperActivityFinished();
        }
    }

    public static void fireShouldPauseBannerRefreshEvent(String requestId) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onShouldPauseBannerRefresh();
        }
    }

    public static void fireShouldResumeBannerRefreshEvent(String requestId) {
        for (MraidEventListener mraidEventListener: findListeners(requestId)) {
            mraidEventListener.onShouldResumeBannerRefresh();
        }
    }

    /**
     * The copy is made under the lock and returned after it is released, so dispatch never holds
     * the lock while listener code runs. An unknown id yields an empty list.
     */
    private static List<MraidEventListener> findListeners(String requestId) {
        List<MraidEventListener> listenerList = new ArrayList<>();

        synchronized (listeners) {
            if (listeners.get(requestId) != null) {
                listenerList.addAll(listeners.get(requestId));
            }
        }

        return listenerList;
    }
}
