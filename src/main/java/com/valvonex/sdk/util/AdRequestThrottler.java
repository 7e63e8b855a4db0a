package com.valvonex.sdk.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide token bucket: a timer adds tokens each cycle, capped at BUFFER, and each request
 * takes one.
 */
public class AdRequestThrottler {
    private static final String LOG_TAG = "AdRequestThrottler";
    private static final int BUFFER = 10;
    /**
     * The bucket starts full, so the first 10 requests pass without waiting.
     */
    private static final AtomicInteger availableRequests = new AtomicInteger(BUFFER);
    private static Timer requestProducerTimer = null;

    public static void init() {
        long cycleMillis = 1000;
        int requestsPerCycle = 1;

        // Rates below 1 lengthen the cycle instead, so 0.25 per second gives one token every 4000
        // ms. Rates of 1 or more keep 1000 ms cycles with the rate rounded, so 2.4 gives 2 tokens
        // per cycle.
        if (Config.getMaxRequestsPerSec() < 1) {
            cycleMillis = Math.round(1000 / Config.getMaxRequestsPerSec());
            requestsPerCycle = 1;
        } else {
            requestsPerCycle = (int) Math.round(Config.getMaxRequestsPerSec());
        }

        // Calling init again replaces the running timer, so only the latest rate applies.
        if (requestProducerTimer != null) {
            requestProducerTimer.cancel();
            requestProducerTimer = null;
        }

        final int cycleRequests = requestsPerCycle;

        requestProducerTimer = new Timer();
        requestProducerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (availableRequests) {
                    // Add requests
                    availableRequests.set(Math.min(BUFFER, availableRequests.get() + cycleRequests));
                    // Wake up blocked threads
                    availableRequests.notifyAll();
                }
            }
        }, 0, cycleMillis);
    }

    public static boolean canProceed() {
        synchronized (availableRequests) {
            // Waits in 500 ms slices until the throttle timeout. wait releases the monitor so the
            // timer can refill and notify, and an interrupt is printed while the loop keeps
            // waiting.
            long throttleTimeoutTime = System.currentTimeMillis() + Config.getRequestThrottleTimeout();
            while (availableRequests.get() == 0 && System.currentTimeMillis() < throttleTimeoutTime) {
                Vlog.h(LOG_TAG, "Request throttled");
                try {
                    availableRequests.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // If we didn't get woken on time and there are still no available requests, signal
            // caller that we can no longer proceed.
            if (availableRequests.get() < 1) {
                return false;
            }

            // Either there are available requests, or we were woken by a notification from the
            // request producer thread that requests have been added.

            // Deduct a request token and signal caller that we can proceed.
            availableRequests.decrementAndGet();

            return true;
        }
    }
}
