/*
 * Holds the identifying details of one ad request: placement, session, header-bidding value and ad
 * type. It also holds source and creative fields copied from a BidResponse, and it round-trips all
 * of these through a JSON object under the "ad_ctx" key. The constructor and setResponse derive
 * the source fields from a response in the same way. putInto nests toJson output into a host
 * object, and parseContext reads that output back and strips the key from the host. Because "a",
 * "b" and "p" carry sourceId, sourceType and sourceTag, toJson and parseContext must change
 * together.
 */
package com.tornerel.tax.ad;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdContext {

    public String placementId;
    public String requestSession;
    public String headerBidding;
    public String adType;
    public String sourceId;
    public String sourceType;
    public String sourceTag;
    public String admType;
    public String configToken;

    /**
     * Not serialized by toJson, so a context rebuilt by parseContext has a null response and only
     * its string fields.
     */
    public BidResponse response;

    public AdContext(String placementId, String adRequestSession, String headerBidding, String adType, BidResponse response) {
        this.placementId = placementId;
        this.requestSession = adRequestSession;
        this.headerBidding = headerBidding;
        this.adType = adType;
        this.response = response;
        // With a null response the source, token and admType fields stay null.
        if (response != null) {
            sourceId = response.getSourceId();
            sourceType = response.getSourceType();
            sourceTag = response.getSourceTag();
            if (response.getExt() != null) {
                ResponseExt.Settings settings = response.getExt().getSettings();
                if (settings != null) {
                    configToken = settings.getConfigToken();
                }
            }
            ResponseAd adResponse = response.getAd();
            if (adResponse != null) {
                // Prefers the first creative's adm type and falls back to the ad-level value only
                // when the creative list is null or empty; for creatives [video, html] admType
                // becomes "video".
                if (adResponse.getCreatives() != null && adResponse.getCreatives().size() > 0) {
                    admType = adResponse.getCreatives().get(0).getAdmType();
                } else {
                    admType = adResponse.getAdmType();
                }
            }
        }
    }

    /**
     * Leaves every field null; parseContext fills the string fields afterwards.
     */
    public AdContext() {
    }

    public static void putInto(JSONObject jsonObject, AdContext context) {
        // Does nothing when either argument is null, and any exception from put is dropped, so the
        // host may end up without the key.
        if (jsonObject == null || context == null) return;
        try {
            jsonObject.put("ad_ctx", context.toJson());
        } catch (Exception e) {
            // ignore
        }
    }

    public static AdContext parseContext(JSONObject jsonObject) {
        // Returns null when the key is absent.
        if (!jsonObject.has("ad_ctx")) return null;
        JSONObject jsonObject1 = jsonObject.optJSONObject("ad_ctx");
        // The key is removed before the type check, so a non-object value is still stripped from
        // the host, and a second call on the same host returns null.
        jsonObject.remove("ad_ctx");
        if (jsonObject1 == null) return null;
        AdContext context = new AdContext();
        // optString yields an empty string for missing keys; since org.json drops keys whose value
        // is null on put, a null field in toJson comes back here as "".
        context.placementId = jsonObject1.optString("pid");
        context.requestSession = jsonObject1.optString("ad_request_session");
        context.headerBidding = jsonObject1.optString("hb");
        context.adType = jsonObject1.optString("ad_type");
        context.sourceId = jsonObject1.optString("a");
        context.sourceType = jsonObject1.optString("b");
        context.sourceTag = jsonObject1.optString("p");
        context.admType = jsonObject1.optString("adm_type");
        context.configToken = jsonObject1.optString("config_token");
        return context;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // An exception part way through is swallowed and the partly filled object is still
        // returned.
        try {
            jsonObject.put("pid", placementId);
            jsonObject.put("ad_request_session", requestSession);
            jsonObject.put("hb", headerBidding);
            jsonObject.put("ad_type", adType);
            jsonObject.put("a", sourceId);
            jsonObject.put("b", sourceType);
            jsonObject.put("p", sourceTag);
            jsonObject.put("adm_type", admType);
            jsonObject.put("config_token", configToken);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public BidResponse getResponse() {
        return response;
    }

    /**
     * Same derivation as the constructor, read straight from fields. A null response only clears
     * the reference and keeps the earlier source fields; a missing ext, settings or ad likewise
     * leaves configToken or admType at their previous values.
     */
    public void setResponse(BidResponse response) {
        this.response = response;
        if (response != null) {
            sourceId = response.sourceId;
            sourceType = response.sourceType;
            sourceTag = response.sourceTag;
            if (response.ext != null) {
                ResponseExt.Settings settings = response.ext.settings;
                if (settings != null) {
                    configToken = settings.configToken;
                }
            }
            ResponseAd adResponse = response.ad;
            if (adResponse != null) {
                ArrayList<ResponseCreative> creatives = adResponse.creatives;
                if (creatives != null && !creatives.isEmpty()) {
                    admType = creatives.get(0).admType;
                } else {
                    admType = adResponse.admType;
                }
            }
        }
    }
}
