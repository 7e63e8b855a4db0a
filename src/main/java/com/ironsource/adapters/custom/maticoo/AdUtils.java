package com.ironsource.adapters.custom.maticoo;

import org.json.JSONObject;

/**
 * Describes an ad for Maticoo's adapter event reports: its type (1 = banner), placement id and an optional
 * message, as JSON.
 */
public class AdUtils {

    public static String getAdTypeDes(int adType, String placementId) {
        return getAdTypeDes(adType, placementId, "");
    }

    public static String getAdTypeDes(int adType, String placementId, String msg) {
        try {
            JSONObject des = new JSONObject();
            des.put("ad_type", adType);
            des.put("placement_id", placementId);
            if (msg != null && !msg.isEmpty()) {
                des.put("msg", msg.trim());
            }
            return des.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
