// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): an ad error: its type and message.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    private final String type;

    public AdException(String type, String message) {
        super(type + ": " + message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
