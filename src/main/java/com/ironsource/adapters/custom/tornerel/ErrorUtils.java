package com.ironsource.adapters.custom.tornerel;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.tornerel.tax.api.TorneRelAdError;

/**
 * Maps TorneRel's load errors to ironSource's error types.
 */
final class ErrorUtils {

    private ErrorUtils() {
    }

    /**
     * A no-fill error is reported as no fill, any other as an internal error.
     */
    static AdapterErrorType getType(TorneRelAdError error) {
        if (error.getCode() == TorneRelAdError.NO_FILL) {
            return AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
        }
        return AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
    }
}
