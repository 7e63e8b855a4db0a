package com.valvonex.sdk.exception;

import com.valvonex.sdk.Reason;

/**
 * A transition that the SDK's or an ad's life cycle does not allow in its current state.
 */
public class AdLifeCycleException extends ValvonexException {
    public AdLifeCycleException(String message) {
        super(Reason.INVALID_STATE, message);
    }
}
