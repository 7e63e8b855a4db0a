/*
 * Holds one error report as plain public fields and turns it into a JSON object; building one
 * stamps the current time plus fixed SDK version and OS values, which callers may overwrite before
 * serializing.
 */
package org.prebid.mobile.logging;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLog {

    public enum ErrorStage {
        INIT,
        LOAD,
        SHOW,
        UNKNOWN
    }

    public String adUnitId;
    public long timestamp;
    public String bidId;
    public String accountId;
    public String demandSource;
    public String errorMessage;
    public ErrorStage errorStage;
    public String deviceOS;
    public String sdkVersion;
    public String adomain;

    /**
     * Defaults are set here so every log carries a timestamp in epoch milliseconds, an SDK version
     * and an OS even if the caller fills in nothing else.
     */
    public RemoteLog() {
        this.timestamp = System.currentTimeMillis();
        this.sdkVersion = "2.17.0";
        this.deviceOS = "Android";
    }

    /**
     * Fields still null at this point are left out of the object rather than written as JSON null,
     * because JSONObject.put removes the key for a null value.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("adUnitId", adUnitId);
        json.put("bidId", bidId);
        json.put("accountId", accountId);
        json.put("demandSource", demandSource);
        json.put("errorMessage", errorMessage);
        json.put("errorStage", errorStage);
        json.put("deviceOS", deviceOS);
        json.put("sdkVersion", sdkVersion);
        json.put("adomain", adomain);
        return json;
    }
}
