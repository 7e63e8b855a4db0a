/*
 * The four end states of a task: success, failure, timeout, cancellation.
 */
package com.valvonex.sdk.task;

public enum TaskStatus {
    OK,
    FAILED,
    TIMED_OUT,
    CANCELED
}
