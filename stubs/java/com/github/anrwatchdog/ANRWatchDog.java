// Replacement for ANRWatchDog (com.github.anrwatchdog, not served): a thread that posts a tick to the main
// thread and reports a hang to its listener when the tick has not run within the interval.
package com.github.anrwatchdog;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

public class ANRWatchDog extends Thread {
    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeoutInterval;
    private ANRListener listener = error -> { throw error; };
    private boolean ignoreDebugger;
    private volatile boolean ticked;

    public ANRWatchDog(int timeoutInterval) {
        super("|ANR-WatchDog|");
        this.timeoutInterval = timeoutInterval;
        setDaemon(true);
    }

    public ANRWatchDog setANRListener(ANRListener listener) {
        this.listener = listener;
        return this;
    }

    public ANRWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    public ANRWatchDog setReportMainThreadOnly() {
        return this;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            ticked = false;
            mainHandler.post(() -> ticked = true);
            try {
                Thread.sleep(timeoutInterval);
            } catch (InterruptedException e) {
                return;
            }
            if (!ticked && !(ignoreDebugger && Debug.isDebuggerConnected())) {
                listener.onAppNotResponding(new ANRError(timeoutInterval));
                return;
            }
        }
    }
}
