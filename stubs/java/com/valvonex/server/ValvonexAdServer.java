// Stand-in for the Valvonex ad server (a server that can't be had here): a LocalServer that answers the SDK's
// POST /vrts/config.vap and /vrts/request.vap with the config and the ad response its caller gives it. Point the
// SDK at it with Config.setServer(server.getUrl()).
package com.valvonex.server;

import localhost.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ValvonexAdServer extends LocalServer {
    private volatile String config = "{}";
    private volatile String adResponse = "{}";

    public ValvonexAdServer() throws IOException {
        super();
    }

    /** The body of the next config answers. */
    public void setConfig(String json) {
        config = json;
    }

    /** The body of the next ad answers. */
    public void setAdResponse(String json) {
        adResponse = json;
    }

    /**
     * An ad response with one house ad of the given zone type and creative, whose requested, received
     * and used trackers are this server's /track/requested, /track/received and /track/used.
     */
    public JSONObject houseAd(String zoneType, String creative) {
        try {
            JSONObject ad = new JSONObject()
                    .put("ad_engine", "valvonex")
                    .put("ad_content", creative)
                    .put("tracker_ad_requested_urls", new JSONArray().put(getUrl() + "/track/requested"))
                    .put("tracker_ad_received_urls", new JSONArray().put(getUrl() + "/track/received"))
                    .put("tracker_ad_used_urls", new JSONArray().put(getUrl() + "/track/used"));
            return new JSONObject()
                    .put("zone_type", zoneType)
                    .put("ad_width", 320)
                    .put("ad_height", 50)
                    .put("adList", new JSONArray().put(ad));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Object[] answer(String path) {
        if (path.equals("/vrts/config.vap")) {
            return new Object[]{"application/json; charset=utf-8", config.getBytes(StandardCharsets.UTF_8)};
        }
        if (path.equals("/vrts/request.vap")) {
            return new Object[]{"application/json; charset=utf-8", adResponse.getBytes(StandardCharsets.UTF_8)};
        }
        return super.answer(path);
    }
}
