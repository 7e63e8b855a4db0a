/*
 * Callback that receives the TaskResult a Task settles on.
 */
package com.valvonex.sdk.task;

public interface TaskListener<T> {
    void onTaskResult(TaskResult<T> taskResult);
}
