package com.quatebex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's main looper is paused: work posted to the main thread runs only when it is idled. SDK threads
 * post there and wait, so a caller that waits for them keeps idling it.
 */
public final class MainLooper {
    private MainLooper() {
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            idleFor(10);
        }
    }

    /** Idles the main looper for about the given time, its clock keeping pace, running what falls due. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the call on a worker thread, as a page's JavaScript bridge or an SDK thread would, idling the main
     * looper until it returns.
     */
    public static <T> T onWorker(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        until(task::isDone, 15000);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
