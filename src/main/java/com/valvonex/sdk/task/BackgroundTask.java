package com.valvonex.sdk.task;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.exception.ValvonexException;
import com.valvonex.sdk.util.Vlog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs doWork() on its own thread and settles on exactly one result. Whichever comes first of
 * success, failure, timeout or cancel is kept, and later results are ignored.
 */
public abstract class BackgroundTask<T> implements Task<T> {

    private static final long RESULT_POLLING_DURATION = 250L;

    private long timeout = 3000L;
    private TaskListener taskListener;
    private String name;
    /**
     * Each instance holds a Timer thread until destroy() cancels it.
     */
    private Timer timeoutTimer = new Timer();
    private TaskResult taskResult = null;
    private final Object taskResultLock = new Object();

    /**
     * Constructor
     *
     * @param name The name of this task
     */
    public BackgroundTask(String name) {
        this.name = name;
    }

    /**
     * Set the timeout duration for this task
     *
     * @param timeout The timeout value
     * @return This instance of the task
     */
    @Override
    public Task<T> withTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Set the asynchronous listener for this task.  This listener will return results on a
     * separate thread.
     *
     * @param taskListener The asynchronous listener for this task
     * @return This instance of the task
     */
    @Override
    public Task<T> withListener(TaskListener taskListener) {
        this.taskListener = taskListener;
        return this;
    }

    /**
     * Run the task on a background thread and start the timeout timer.
     *
     * @return This instance of the task
     */
    @Override
    public Task<T> run() {
        // Run this task on a new thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A throwing doWork() always ends in a FAILED result. ValvonexException keeps its
                // own reason; anything else becomes UNKNOWN.
                try {
                    doWork();
                }
                catch (ValvonexException e) {
                    setResult(TaskResult.failed(e.getReason(), e.getMessage()));
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    setResult(TaskResult.<T>failed(Reason.UNKNOWN,
                            "Exception executing doWork() on task " + name + ": " +
                            e.toString()));
                }
            }
        }).start();

        // Set timeout timer
        if (timeoutTimer != null) {
            // The timeout sets TIMED_OUT but does not stop the worker thread. Any result the
            // worker sets later is ignored.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setResult(TaskResult.<T>timedOut(timeout));
                }
            }, timeout);
        }

        return this;
    }

    @Override
    public TaskResult<T> waitForResult() {
        synchronized (taskResultLock) {
            // Wakes on notifyAll(), or every 250 ms, to recheck. Interrupts are swallowed, so this
            // returns only once a result exists.
            while (taskResult == null) {
                try {
                    taskResultLock.wait(RESULT_POLLING_DURATION);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return taskResult;
        }
    }

    /**
     * Cancel this task
     */
    @Override
    public void cancel() {
        setResult(TaskResult.<T>canceled());
    }

    /**
     * Implement this method to do the actual work of the task.  If the work ends successfully,
     * the implementation should call setResult() to set a successful result.  If the work ends
     * in failure, the implementation should throw a TaskFailureException.
     *
     * @throws ValvonexException
     */
    protected abstract void doWork() throws ValvonexException;

    @Override
    public void setResult(TaskResult<T> taskResult) {
        synchronized (taskResultLock) {
            // Only the first result is kept. This is why a late callback, a timeout or destroy()
            // has no effect once a result is set.
            if (this.taskResult == null) {
                this.taskResult = taskResult;

                // Notify the listener on its own thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (taskResultLock) {
                            try {
                                if (taskListener != null) {
                                    taskListener.onTaskResult(BackgroundTask.this.taskResult);
                                }
                            } catch (Exception e) {
                                Vlog.w(getClass().getName(), "Exception calling onTaskResult()" +
                                        " on task " + name + ": " + e.toString());
                            }
                        }
                    }
                }).start();

                if (!taskResult.isOk()) {

                    switch (taskResult.getTaskStatus()) {

                        case FAILED:
                            Vlog.i(getClass().getName(), "Task " + name +
                                    " did not complete with reason " +
                                    taskResult.getReason() + " and message " +
                                    taskResult.getMessage());
                            break;

                        case TIMED_OUT:
                            Vlog.i(getClass().getName(), "Task " + name +
                                    " timed out after " + timeout + " millis");
                            break;
                    }
                }

                taskResultLock.notifyAll();
            }
        }
    }

    protected long getTimeout() {
        return timeout;
    }

    protected boolean hasResult() {
        synchronized (taskResultLock) {
            return (taskResult != null);
        }
    }

    protected void doDestroy() {
    }

    /**
     * Destroy the task and cancel the timeout timer
     */
    @Override
    public final void destroy() {
        // Releases any waitForResult() caller with CANCELED, unless a result was already set.
        setResult(TaskResult.<T>canceled());

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        try {
            doDestroy();
        } catch (Exception e) {
            Vlog.w(getClass().getName(), "Exception calling doDestroy() on task " + name +
                    ": " + e.toString());
        }

        // Clear the result and listener after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (taskResultLock) {
                    taskResult = null;
                    taskListener = null;
                }
            }
        }).start();
    }
}
