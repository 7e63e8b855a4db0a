/*
 * Re-queues the wrapped task's runnable on the main handler, removing any pending copy first so it
 * runs once from now; nothing happens when the handler is null.
 */
package com.tornerel.tax.ad;

public class RepostTask implements Runnable {
    public final DelayedTask task;

    public RepostTask(DelayedTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (MainThread.getHandler() != null) {
            MainThread.getHandler().removeCallbacks(task.runnable);
            MainThread.getHandler().post(task.runnable);
        }
    }
}
