/*
 * Outcome of a task: a status plus either a value (OK) or a reason and message (FAILED,
 * TIMED_OUT). It is built only through the static factories, since the constructor is private and
 * there are no setters.
 */
package com.valvonex.sdk.task;

import com.valvonex.sdk.Reason;

public class TaskResult<T> {
    private TaskStatus taskStatus;
    private T value;
    private Reason reason;
    private String message;

    private TaskResult(TaskStatus taskStatus, T value, Reason reason, String message) {
        this.taskStatus = taskStatus;
        this.value = value;
        this.reason = reason;
        this.message = message;
    }

    public static <T> TaskResult<T> ok(T value) {
        return new TaskResult<>(TaskStatus.OK, value, null, null);
    }

    public static TaskResult failed(Reason reason, String message) {
        return new TaskResult(TaskStatus.FAILED, null, reason, message);
    }

    public static TaskResult timedOut(long millis) {
        // Example: timedOut(5000) yields reason TIMED_OUT and the message "Task timed out after
        // 5000 millis".
        return new TaskResult<>(TaskStatus.TIMED_OUT, null, Reason.TIMED_OUT,
                "Task timed out after " + millis + " millis");
    }

    public static TaskResult canceled() {
        // Cancellation carries no reason or message, so getReason and getMessage return null.
        return new TaskResult<>(TaskStatus.CANCELED, null, null, null);
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;

    }

    public T getValue() {
        return value;
    }

    public Reason getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only for OK; every other status gives false.
     */
    public boolean isOk() {
        return taskStatus == TaskStatus.OK;
    }
}
