// Stand-in for the Prebid Server that AscendX bids through (a server that can't be had here): a LocalServer that
// answers POST /openrtb2/auction with an OpenRTB response holding the bids its caller gives it, and takes remote
// logs at POST /log. Point the SDK at it with PrebidMobile.setCustomServerUrl(server.getAuctionUrl()); remote logs go
// to the same server.
package localhost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PrebidServer extends LocalServer {
    private volatile JSONArray bids = new JSONArray();

    public PrebidServer() throws IOException {
        super();
    }

    public String getAuctionUrl() {
        return getUrl() + "/openrtb2/auction";
    }

    /** The bids of the next auctions, in the order they are to be shown. */
    public void setBids(JSONObject... winningBids) {
        JSONArray array = new JSONArray();
        for (JSONObject bid : winningBids) {
            array.put(bid);
        }
        bids = array;
    }

    /**
     * A winning bid: price, markup and, when named, the renderer; its win, impression, click and ad-loaded
     * events and nurl come back to this server as /event/{kind}/{id}.
     */
    public JSONObject bid(String id, double price, String adm, String rendererName, String rendererVersion) {
        try {
            JSONObject prebid = new JSONObject()
                    .put("bidid", "prebid-" + id)
                    .put("targeting", new JSONObject().put("hb_bidder", "ascendx").put("hb_pb", String.format("%.2f", price)))
                    .put("events", new JSONObject()
                            .put("imp", getUrl() + "/event/imp/" + id)
                            .put("click", getUrl() + "/event/click/" + id)
                            .put("adloaded", getUrl() + "/event/adloaded/" + id)
                            .put("win", getUrl() + "/event/win/" + id));
            if (rendererName != null) {
                prebid.put("meta", new JSONObject().put("rendererName", rendererName).put("rendererVersion", rendererVersion));
            }
            return new JSONObject().put("id", id).put("impid", "1").put("price", price).put("adm", adm)
                    .put("nurl", getUrl() + "/event/nurl/" + id).put("adomain", new JSONArray().put("parking.example"))
                    .put("exp", 300).put("ext", new JSONObject().put("prebid", prebid));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Object[] answer(String path) {
        if (path.equals("/openrtb2/auction")) {
            try {
                String response = new JSONObject().put("id", "auction").put("cur", "USD")
                        .put("seatbid", new JSONArray().put(new JSONObject().put("seat", "ascendx").put("bid", bids)))
                        .toString();
                return new Object[]{"application/json", response.getBytes(StandardCharsets.UTF_8)};
            } catch (Exception e) {
                return null;
            }
        }
        if (path.equals("/log")) {
            return new Object[]{"text/plain", new byte[0]};
        }
        return super.answer(path);
    }
}
