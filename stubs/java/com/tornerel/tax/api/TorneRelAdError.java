// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): an error with its code and message.
package com.tornerel.tax.api;

public class TorneRelAdError {
    public static final int NO_FILL = 1001;
    public static final int NETWORK_ERROR = 1002;

    private final int code;
    private final String message;

    public TorneRelAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
