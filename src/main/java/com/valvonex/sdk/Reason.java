package com.valvonex.sdk;

/**
 * Why a request, a load or a show did not succeed. name() and toString() are the same.
 */
public enum Reason {
    UNKNOWN,
    NO_FILL,
    INVALID_PARAM,
    INVALID_STATE,
    INTERNAL_SDK,
    INVALID_AD_CONTENT,
    CUSTOM_EVENT_ERROR,
    TIMED_OUT,
    THROTTLED,
    UNABLE_TO_CONNECT_TO_SERVER,
    SDK_DISABLED,
    CIRCULAR_REQUEST,
    VAST_ERROR,
    CUSTOM_JS_NO_FILL
}
