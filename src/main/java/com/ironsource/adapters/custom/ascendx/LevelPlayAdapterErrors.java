/*
 * Builds the LevelPlayAdapterError values the adapter reports, each a new object with a fixed
 * code. Every factory except noFill goes through internal and carries the internal error type.
 * noFill is the only one typed as no fill.
 */
package com.ironsource.adapters.custom.ascendx;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

/**
 * The adapter's errors, with the codes MaxAdapterErrors gives them on the MAX side.
 */
class LevelPlayAdapterErrors {

    static LevelPlayAdapterError failedToLoadAd(String reason) {
        // The reason is appended to a fixed prefix. For example, failedToLoadAd("timeout") gives
        // code 3 with the message "Failed to load ad: timeout".
        return internal(3, "Failed to load ad: " + reason);
    }

    static LevelPlayAdapterError failedToShowAd(String reason) {
        return internal(4, "Failed to show ad: " + reason);
    }

    static LevelPlayAdapterError interstitialControllerError(String message) {
        // The message passes through unchanged, with no prefix.
        return internal(5, message);
    }

    static LevelPlayAdapterError emptyAdUnitId() {
        return internal(7, "Ad unit id is empty");
    }

    static LevelPlayAdapterError noFill() {
        return new LevelPlayAdapterError(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 8, "No fill");
    }

    static LevelPlayAdapterError emptyOrInvalidFloorPrice() {
        return internal(9, "Floor price is empty or invalid");
    }

    static LevelPlayAdapterError invalidFetchFlag() {
        return internal(13, "Invalid fetch flag");
    }

    static LevelPlayAdapterError adExpired() {
        return internal(14, "Ad Expired");
    }

    private static LevelPlayAdapterError internal(int errorCode, String errorMessage) {
        return new LevelPlayAdapterError(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, errorCode, errorMessage);
    }
}
