// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): settings the server passes through to the SDK.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;

public class MobileSdkPassThrough {
    private final JSONObject adConfiguration;

    public MobileSdkPassThrough(JSONObject adConfiguration) {
        this.adConfiguration = adConfiguration == null ? new JSONObject() : adConfiguration;
    }

    public void modifyAdUnitConfiguration(AdUnitConfiguration configuration) {
        if (adConfiguration.has("ismuted")) {
            configuration.setIsMuted(adConfiguration.optBoolean("ismuted"));
        }
    }
}
