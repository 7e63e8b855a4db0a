/*
 * Turns visibility updates for one request id into exposure reports sent to a facade. A listener
 * registered with MraidEventManager queues visible rects, pauses collection on an activity stack
 * pop and resumes it on a push, and tears the tracker down when the ad is dismissed. A Timer
 * thread drains the queue every 200 ms and forwards only rects that differ from the last one sent.
 * All shared state is guarded by a lock on rectList.
 */
package com.valvonex.sdk.ad.mraid;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MraidExposureTracker {

    private MraidFacade mraidFacade;
    /**
     * Rects queued since the last timer tick. This list is also the lock for the pause flag, the
     * timer and the facade.
     */
    private List<Rect> rectList = new ArrayList<>();
    private boolean isPaused = false;
    private Timer exposureUpdateTimer = new Timer();
    /**
     * An empty Rect to begin with, so a zero-size update arriving before any real one is not
     * forwarded.
     */
    private Rect lastUpdatedRect = new Rect();
    private MraidEventListener mraidEventListener = null;
    private String requestId;

    public MraidExposureTracker(String requestId, MraidFacade facade) {
        this.requestId = requestId;
        mraidFacade = facade;

        // listens for fired mraid events
        mraidEventListener = new MraidEventListener() {
            @Override
            public void onActivityStackPush(Activity activity) {
                synchronized (rectList) {
                    isPaused = false;
                }
            }

            @Override
            public void onActivityStackPop(Activity activity) {
                synchronized (rectList) {
                    // After the pause, one empty rect is queued so that the next tick reports zero
                    // exposure, provided the last report was not already empty.
                    isPaused = true;
                    rectList.clear();
                    rectList.add(new Rect());
                }
            }

            @Override
            public void onAdDismissedByApp() {
                destroy();
            }

            @Override
            public void onAdDismissedByAd() {
                destroy();
            }

            @Override
            public void onAdViewVisibilityUpdated(Rect visibleRectOnScreen) {
                // Updates that arrive while paused are dropped, not queued.
                if (!isPaused) {
                    synchronized (rectList) {
                        rectList.add(visibleRectOnScreen);
                    }
                }
            }
        };

        MraidEventManager.addListener(this.requestId, mraidEventListener);

        // periodically update the ad's exposure state
        exposureUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateAd();
            }
        }, 200, 200);
    }

    private void updateAd() {
        synchronized (rectList) {
            if (mraidFacade != null) {
                for (Rect rect : rectList) {
                    // Each rect is compared with the last one forwarded. For a queue [A, A, B]
                    // where A was last sent, only B is forwarded.
                    if (!rect.equals(lastUpdatedRect)) {
                        mraidFacade.onExposureUpdated(rect.left, rect.top,
                                rect.width(), rect.height());
                        lastUpdatedRect = rect;
                    }
                }
            }
            // The queue is cleared even when the facade is null, so it cannot grow after destroy.
            rectList.clear();
        }
    }

    public void destroy() {
        synchronized (rectList) {
            // The null check makes a second destroy, for example from both dismissal events, skip
            // the timer step.
            if (exposureUpdateTimer != null) {
                exposureUpdateTimer.cancel();
                exposureUpdateTimer = null;
            }

            MraidEventManager.removeListener(requestId, mraidEventListener);

            mraidEventListener = null;

            // Send an onExposureUpdated call with a 0 size
            rectList.clear();
            // The empty rect is flushed at once so that the facade hears of zero size before it is
            // dropped.
            rectList.add(new Rect());
            updateAd();
            mraidFacade = null;
        }
    }
}
