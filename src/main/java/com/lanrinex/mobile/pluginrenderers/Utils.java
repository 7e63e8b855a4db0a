/*
 * Shared helpers for the plugin renderers. buildPrebidBuyerUid merges a bidder token into a copy
 * of the Prebid user ext. fireImps and fireClicks send a bid response's impression, billing and
 * click tracking URLs, and do nothing when there is no winning bid.
 */
package com.lanrinex.mobile.pluginrenderers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;
import org.prebid.mobile.rendering.networking.tracking.ServerConnection;
import org.prebid.mobile.rendering.networking.tracking.TrackingManager;

public class Utils {
    private static final String TAG = "PluginRenderers";

    /**
     * Returns a new Ext rather than changing the one passed in. For example,
     * {"prebid":{"buyeruids":{"a":"t1"}}} with bidder "b" and token "t2" gives
     * {"prebid":{"buyeruids":{"a":"t1","b":"t2"}}}. A null input starts from an empty object, and
     * on JSONException the input is returned unchanged.
     */
    public static Ext buildPrebidBuyerUid(Ext userExt, String bidderName, String bidderToken) {
        try {
            JSONObject newUserExt = new JSONObject();

            if (userExt != null) {
                JSONObject oldUserExtJson = userExt.getJsonObject();
                // Copies through the JSON string so that the nested objects changed below belong
                // to the copy only.
                newUserExt = new JSONObject(oldUserExtJson.toString());
            }

            JSONObject prebidJson = newUserExt.optJSONObject("prebid");
            if (prebidJson == null) {
                prebidJson = new JSONObject();
                newUserExt.put("prebid", prebidJson);
            }

            JSONObject buyerUids = prebidJson.optJSONObject("buyeruids");
            if (buyerUids == null) {
                buyerUids = new JSONObject();
                prebidJson.put("buyeruids", buyerUids);
            }

            // If the bidder already has a buyer uid, this put replaces it.
            buyerUids.put(bidderName, bidderToken);

            Ext newUserExtConverted = new Ext();
            newUserExtConverted.put(newUserExt);

            userExt = newUserExtConverted;

        } catch (JSONException e) {
            Log.e("PluginRenderer", e.getMessage());
        }

        return userExt;
    }

    public static void fireImps(BidResponse bidResponse) {
        if (bidResponse == null || bidResponse.getWinningBid() == null) return;

        // Blank URLs are skipped, and the impression and billing URLs are each sent through the
        // same retrying impression request.
        String impEventUrl = bidResponse.getImpressionEventUrl();
        if (org.prebid.mobile.rendering.utils.helpers.Utils.isNotBlank(impEventUrl)) {
            LogUtil.debug(TAG, "Impression fired");
            ServerConnection.fireImpWithRetry(impEventUrl);
        }

        String cachedBurl = bidResponse.getWinningBid().getBurl();
        if (org.prebid.mobile.rendering.utils.helpers.Utils.isNotBlank(cachedBurl)) {
            LogUtil.debug(TAG, "Billing fired");
            ServerConnection.fireImpWithRetry(cachedBurl);
        }
    }

    public static void fireClicks(BidResponse bidResponse) {
        if (bidResponse == null || bidResponse.getWinningBid() == null) return;

        String clickEventUrl = bidResponse.getWinningBid().getPrebid().getClickEventUrl();
        if (org.prebid.mobile.rendering.utils.helpers.Utils.isNotBlank(clickEventUrl)) {
            LogUtil.debug(TAG, "Ad click fired");
            TrackingManager.getInstance().fireEventTrackingURL(clickEventUrl);
        }
    }
}
