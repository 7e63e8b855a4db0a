// Stand-in for the Chartboost SDK (com.chartboost.sdk; an ad SDK, not rebuilt): an error with its code.
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code {
        NO_AD_FOUND
    }

    private final Code code;

    public CacheError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CacheError(" + code + ")";
    }
}
