// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): an OpenRTB ext object.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONObject;

import java.util.Iterator;

public class Ext {
    private final JSONObject json = new JSONObject();

    public JSONObject getJsonObject() {
        return json;
    }

    public void put(JSONObject values) {
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                json.put(key, values.get(key));
            } catch (Exception ignored) {
            }
        }
    }
}
