package com.ironsource.adapters.custom.ascendx;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

/**
 * An error as LevelPlay's listeners take it: error type, code and message.
 */
class LevelPlayAdapterError {
    final AdapterErrorType adapterErrorType;
    final int errorCode;
    final String errorMessage;

    LevelPlayAdapterError(AdapterErrorType adapterErrorType, int errorCode, String errorMessage) {
        this.adapterErrorType = adapterErrorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
