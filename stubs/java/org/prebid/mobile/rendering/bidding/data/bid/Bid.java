// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): one OpenRTB bid.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class Bid {
    private final JSONObject json;
    private final Prebid prebid;
    private final String generatedBidId;

    Bid(JSONObject json) {
        this.json = json;
        JSONObject ext = json.optJSONObject("ext");
        this.prebid = new Prebid(ext == null ? null : ext.optJSONObject("prebid"));
        this.generatedBidId = prebid.getPrebidBidId() != null ? prebid.getPrebidBidId() : UUID.randomUUID().toString();
    }

    JSONObject toJson() {
        return json;
    }

    public String getId() {
        return json.optString("id");
    }

    public double getPrice() {
        return json.optDouble("price", 0);
    }

    public String getAdm() {
        return json.optString("adm");
    }

    public String getNurl() {
        return json.optString("nurl");
    }

    public String getBurl() {
        return json.optString("burl");
    }

    /** Seconds the bid stays valid. */
    public int getExp() {
        return json.optInt("exp", 300);
    }

    public String[] getAdomain() {
        JSONArray adomain = json.optJSONArray("adomain");
        String[] domains = new String[adomain == null ? 0 : adomain.length()];
        for (int i = 0; i < domains.length; i++) {
            domains[i] = adomain.optString(i);
        }
        return domains;
    }

    public Prebid getPrebid() {
        return prebid;
    }

    public String getGeneratedBidId() {
        return generatedBidId;
    }

    /** The reward of a rewarded bid (ext.rwdd.reward: type, count), or null. */
    JSONObject getReward() {
        JSONObject ext = json.optJSONObject("ext");
        JSONObject rwdd = ext == null ? null : ext.optJSONObject("rwdd");
        return rwdd == null ? null : rwdd.optJSONObject("reward");
    }

    boolean isWinning() {
        // Only the hb_bidder key is checked here; Prebid Mobile's test for a winning bid also
        // requires other targeting keys such as hb_pb.
        return prebid.getTargeting().containsKey("hb_bidder");
    }
}
