package com.valvonex.sdk.task;

/**
 * A unit of work that settles on one TaskResult.
 */
public interface Task<T> {
    Task<T> withTimeout(long timeout);

    Task<T> withListener(TaskListener taskListener);

    Task<T> run();

    TaskResult<T> waitForResult();

    void cancel();

    void setResult(TaskResult<T> taskResult);

    void destroy();
}
