/*
 * Runs a piece of work on the Android main thread, either fire-and-forget or with the caller
 * waiting up to a timeout. The constructor wraps run() in a FutureTask that also times it and
 * reports the elapsed milliseconds to a static listener. async posts that task to the main looper.
 * await runs or posts it and then waits for its value.
 */
package com.valvonex.sdk.task;

import android.os.Handler;
import android.os.Looper;

import com.valvonex.sdk.util.Vlog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class UiTask<T> {
    private static final String LOG_TAG = "UiTask";

    private interface EventListener {
        void onUiThreadUsageTime(String taskName, long time);
    }

    private static EventListener eventListener;

    public static void setListener(EventListener eventListener_) {
        eventListener = eventListener_;
    }

    private String name;
    private FutureTask<T> futureTask;

    public UiTask(String name) {
        this.name = name;
        // A FutureTask runs at most once, so each UiTask executes run() once; a later post or
        // await after completion just yields the stored outcome.
        futureTask = new FutureTask<T>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                long startTime = System.currentTimeMillis();

                T taskResult = run();

                // Skipped when run() throws. A listener exception is only logged, so it cannot
                // replace the task's result.
                if (eventListener != null) {
                    try {
                        eventListener.onUiThreadUsageTime(name, System.currentTimeMillis() - startTime);
                    } catch (Exception e) {
                        Vlog.i(LOG_TAG, "Exception calling onUiThreadUsageTime: " + e);
                    }
                }

                return taskResult;
            }
        });
    }

    protected abstract T run();

    public void async() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(futureTask);
    }

    public void async(long delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(futureTask, delayMillis);
    }

    public T await(long timeoutMillis, T defaultValue) {
        T result = defaultValue;

        // On the main thread the task runs inline, because posting it and then blocking in get
        // would block the very thread that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            futureTask.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(futureTask);
        }

        try {
            result = futureTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
        }  catch (TimeoutException e) {
            Vlog.w(LOG_TAG,"Timed out running '" + name + "' task on UI thread after " +
                    timeoutMillis + "ms");
        } catch (Exception e) {
            Vlog.w(LOG_TAG,"Exception running '" + name + "' task on UI thread: " + e);
        }

        // Holds defaultValue when the wait timed out or run() threw.
        return result;
    }
}
