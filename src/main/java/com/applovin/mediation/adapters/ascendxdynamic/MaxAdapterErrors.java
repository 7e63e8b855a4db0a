/*
 * Factory for the adapter's error objects, pairing each host error category with a
 * network-specific numeric code and a message. The codes let callers tell cases apart:
 * MaxBaseManager compares an error's code with that of noFill() to decide whether to log it
 * remotely. The load, show and controller failures also write their message to the Android log
 * under the tag "AscendXAdapter" when they are created.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.util.Log;

import com.applovin.mediation.adapter.MaxAdapterError;

class MaxAdapterErrors {

    /**
     * Code 1, reported to the host as an invalid configuration.
     */
    public static MaxAdapterError notMatchedParameters() {
        return createError(MaxAdapterError.INVALID_CONFIGURATION, 1, "Parameters are different");
    }

    /**
     * Reported as no fill, with the response id appended to the message.
     */
    static MaxAdapterError noResponse(String responseId) {
        return createError(MaxAdapterError.NO_FILL, 2, "There's no response for the current response id: " + responseId);
    }

    static MaxAdapterError failedToLoadAd(String reason) {
        String message = "Failed to load ad: " + reason;
        Log.e("AscendXAdapter", message);
        return createError(MaxAdapterError.INTERNAL_ERROR, 3, message);
    }

    /**
     * Maps to the display-failure category, while load failures map to internal error.
     */
    static MaxAdapterError failedToShowAd(String reason) {
        String message = "Failed to show ad: " + reason;
        Log.e("AscendXAdapter", message);
        return createError(MaxAdapterError.AD_DISPLAY_FAILED, 4, message);
    }

    static MaxAdapterError interstitialControllerError(String message) {
        Log.e("AscendXAdapter", message);
        return createError(MaxAdapterError.INTERNAL_ERROR, 5, message);
    }

    static MaxAdapterError invalidServerParameters() {
        return createError(MaxAdapterError.INVALID_CONFIGURATION, 6, "Server parameters are invalid");
    }

    static MaxAdapterError emptyAdUnitId() {
        return createError(MaxAdapterError.INVALID_CONFIGURATION, 7, "Ad unit id is empty");
    }

    /**
     * Code 8; failed loads carrying this code are not sent to the remote logger.
     */
    static MaxAdapterError noFill() {
        return createError(MaxAdapterError.NO_FILL, 8, "No fill");
    }

    static MaxAdapterError emptyOrInvalidFloorPrice() {
        return createError(MaxAdapterError.INVALID_CONFIGURATION, 9, "Floor price is empty or invalid");
    }

    /**
     * Both values are concatenated into the message as given, so null values appear as "null".
     */
    static MaxAdapterError rendererNotFound(String name, String version) {
        return createError(MaxAdapterError.AD_DISPLAY_FAILED, 11, "Renderer not found: " + name + " ,version: " + version);
    }

    static MaxAdapterError nullActivity() {
        return createError(MaxAdapterError.INVALID_CONFIGURATION, 12, "Activity is null");
    }

    static MaxAdapterError invalidFetchFlag() {
        return createError(MaxAdapterError.INVALID_CONFIGURATION, 13, "Invalid fetch flag");
    }

    /**
     * Uses the host's expired-ad category.
     */
    static MaxAdapterError adExpired() {
        return createError(MaxAdapterError.AD_EXPIRED, 14, "Ad Expired");
    }

    /**
     * Every factory goes through here, so each call returns a new error object.
     */
    private static MaxAdapterError createError(MaxAdapterError maxError, int errorCode, String errorMessage) {
        return new MaxAdapterError(maxError, errorCode, errorMessage);
    }
}
