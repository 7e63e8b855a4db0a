// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk; an ad SDK, not rebuilt): the bidding signal for a host and format.
package com.pubmatic.sdk.openwrap.core.signal;

import android.content.Context;

import com.pubmatic.sdk.common.OpenWrapSDK;

import org.json.JSONObject;

public class POBSignalGenerator {
    public static String generateSignal(Context context, POBBiddingHost host, POBSignalConfig config) {
        try {
            return new JSONObject().put("host", host.name()).put("format", config.adFormat.name())
                    .put("publisher", OpenWrapSDK.config == null ? "" : OpenWrapSDK.config.publisherId).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
