package com.valvonex.sdk.exception;

import com.valvonex.sdk.Reason;

/**
 * A checked failure of the SDK that carries its Reason.
 */
public class ValvonexException extends Exception {
    private final Reason reason;

    public ValvonexException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
