package com.valvonex.sdk.task;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.exception.ValvonexException;

public class TaskFailureException extends ValvonexException {
    public TaskFailureException(Reason reason, String message) {
        super(reason, message);
    }

    /**
     * Carries on the reason and message of a result that was not ok.
     */
    public TaskFailureException(TaskResult<?> taskResult) {
        super(taskResult.getReason(), taskResult.getMessage());
    }
}
