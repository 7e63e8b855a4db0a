// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): why an ad failed.
package com.five_corp.ad;

public enum FiveAdErrorCode {
    NETWORK_ERROR,
    NO_AD,
    SUPPRESSED,
    BAD_APP_ID,
    INVALID_STATE,
    INTERNAL_ERROR
}
