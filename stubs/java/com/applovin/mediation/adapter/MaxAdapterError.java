// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt): an error: MAX's own code and message, and the code and
// message of the network that the adapter mediates.
package com.applovin.mediation.adapter;

/**
 * Holds MAX's error code and message together with the mediated network's; the constants leave the
 * network part at 0 and an empty string, and the public constructor keeps a base error's MAX part
 * and adds a network part.
 */
public class MaxAdapterError {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal Error");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid Configuration");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-4205, "Ad Display Failed");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-5227, "Ad Expired");

    private final int errorCode;
    private final String errorMessage;
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    private MaxAdapterError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, 0, "");
    }

    private MaxAdapterError(int errorCode, String errorMessage, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
    }

    public MaxAdapterError(MaxAdapterError base, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        this(base.errorCode, base.errorMessage, mediatedNetworkErrorCode, mediatedNetworkErrorMessage);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getMediatedNetworkErrorCode() {
        return mediatedNetworkErrorCode;
    }

    public String getMediatedNetworkErrorMessage() {
        return mediatedNetworkErrorMessage;
    }

    @Override
    public String toString() {
        return "MaxAdapterError(" + errorCode + " " + errorMessage + ", network " + mediatedNetworkErrorCode + " "
                + mediatedNetworkErrorMessage + ")";
    }
}
