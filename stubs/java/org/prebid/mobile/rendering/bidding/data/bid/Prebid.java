// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): a bid's ext.prebid: targeting, renderer meta and
// event URLs (imp, click, adloaded; null where the bid carries none), the Prebid bid id.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Prebid {
    private final Map<String, String> targeting = new HashMap<>();
    private final String rendererName;
    private final String rendererVersion;
    private final String impEventUrl;
    private final String clickEventUrl;
    private final String adLoadedEventUrl;
    private final String winEventUrl;
    private final String prebidBidId;
    private final String type;

    /**
     * The stub reads only targeting, meta, events, bidid and type from ext.prebid; the public
     * Prebid class also keeps the bid's cache object, which this stub drops.
     */
    Prebid(JSONObject prebid) {
        JSONObject json = prebid == null ? new JSONObject() : prebid;
        JSONObject targetingJson = json.optJSONObject("targeting");
        if (targetingJson != null) {
            for (Iterator<String> keys = targetingJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                targeting.put(key, targetingJson.optString(key));
            }
        }
        JSONObject meta = json.optJSONObject("meta");
        rendererName = meta == null ? null : meta.optString("rendererName", null);
        rendererVersion = meta == null ? null : meta.optString("rendererVersion", null);
        JSONObject events = json.optJSONObject("events");
        impEventUrl = events == null ? null : events.optString("imp", null);
        clickEventUrl = events == null ? null : events.optString("click", null);
        adLoadedEventUrl = events == null ? null : events.optString("adloaded", null);
        winEventUrl = events == null ? null : events.optString("win", null);
        prebidBidId = json.optString("bidid", null);
        type = json.optString("type", "banner");
    }

    public Map<String, String> getTargeting() {
        return targeting;
    }

    public String getRendererName() {
        return rendererName;
    }

    public String getRendererVersion() {
        return rendererVersion;
    }

    public String getImpEventUrl() {
        return impEventUrl;
    }

    public String getClickEventUrl() {
        return clickEventUrl;
    }

    public String getAdLoadedEventUrl() {
        return adLoadedEventUrl;
    }

    public String getWinEventUrl() {
        return winEventUrl;
    }

    public String getPrebidBidId() {
        return prebidBidId;
    }

    public String getType() {
        return type;
    }
}
