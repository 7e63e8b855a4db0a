// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): an OpenRTB bid response. Its winning bids are the
// bids that carry Prebid targeting, in response order; the first one wins.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;

import java.util.ArrayList;
import java.util.List;

public class BidResponse {
    private final JSONObject json;
    private final List<Bid> winningBids = new ArrayList<>();
    private final List<String> displayedBidIds = new ArrayList<>();
    private final long creationTime = System.currentTimeMillis();
    private boolean parseError;

    public BidResponse(String response) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(response);
            JSONArray seatbids = parsed.optJSONArray("seatbid");
            for (int i = 0; seatbids != null && i < seatbids.length(); i++) {
                JSONArray bids = seatbids.getJSONObject(i).optJSONArray("bid");
                for (int j = 0; bids != null && j < bids.length(); j++) {
                    Bid bid = new Bid(bids.getJSONObject(j));
                    if (bid.isWinning()) {
                        winningBids.add(bid);
                    }
                }
            }
        } catch (Exception e) {
            parsed = new JSONObject();
            parseError = true;
        }
        json = parsed;
    }

    public boolean hasParseError() {
        return parseError;
    }

    public String getId() {
        return json.optString("id");
    }

    public Bid getWinningBid() {
        return winningBids.isEmpty() ? null : winningBids.get(0);
    }

    public double getPrice() {
        return getWinningBid() == null ? 0 : getWinningBid().getPrice();
    }

    public boolean isVideo() {
        return getWinningBid() != null && "video".equals(getWinningBid().getPrebid().getType());
    }

    public String getPreferredPluginRendererName() {
        return getWinningBid() == null ? null : getWinningBid().getPrebid().getRendererName();
    }

    public String getPreferredPluginRendererVersion() {
        return getWinningBid() == null ? null : getWinningBid().getPrebid().getRendererVersion();
    }

    public String getImpressionEventUrl() {
        return getWinningBid() == null ? null : getWinningBid().getPrebid().getImpEventUrl();
    }

    /** One response per winning bid, in display order. */
    public List<BidResponse> splitByWinningBids() {
        List<BidResponse> split = new ArrayList<>();
        for (Bid bid : winningBids) {
            try {
                JSONObject single = new JSONObject(json.toString());
                single.put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid.toJson()))));
                split.add(new BidResponse(single.toString()));
            } catch (Exception ignored) {
            }
        }
        return split;
    }

    public boolean isExpired() {
        Bid bid = getWinningBid();
        return bid != null && System.currentTimeMillis() > creationTime + bid.getExp() * 1000L;
    }

    public void addDisplayedBidId(String bidId) {
        displayedBidIds.add(bidId);
    }

    /**
     * Reads only the response-level ext.prebid.passthrough; Prebid Mobile also takes the winning
     * bid's own passthrough and combines the two.
     */
    public MobileSdkPassThrough getMobileSdkPassThrough() {
        JSONObject ext = json.optJSONObject("ext");
        JSONObject prebid = ext == null ? null : ext.optJSONObject("prebid");
        JSONArray passthrough = prebid == null ? null : prebid.optJSONArray("passthrough");
        for (int i = 0; passthrough != null && i < passthrough.length(); i++) {
            JSONObject item = passthrough.optJSONObject(i);
            if (item != null && "prebidmobilesdk".equals(item.optString("type"))) {
                return new MobileSdkPassThrough(item.optJSONObject("adconfiguration"));
            }
        }
        return null;
    }

    /** Gives the configuration the winning bid's reward, if it has one. */
    public void applyTo(AdUnitConfiguration configuration) {
        JSONObject reward = getWinningBid() == null ? null : getWinningBid().getReward();
        if (reward != null) {
            configuration.getRewardManager().getRewardedExt().setReward(reward.optString("type"), reward.optInt("count"));
        }
    }
}
