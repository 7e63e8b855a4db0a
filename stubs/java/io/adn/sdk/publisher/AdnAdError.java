// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): an error with its code and message.
package io.adn.sdk.publisher;

public class AdnAdError {
    public static final int NO_FILL = 204;
    public static final int NETWORK = 500;

    private final int errorCode;
    private final String errorMessage;

    public AdnAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
