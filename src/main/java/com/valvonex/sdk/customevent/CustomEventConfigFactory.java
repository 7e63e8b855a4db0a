/*
 * Builds CustomEventConfig objects in two ways. The first packs the ad tag and display settings
 * into a JSON string. It pairs that string with the caller's custom event class when one is named,
 * or otherwise with one of three built-in event classes chosen by ad type. The second passes a
 * caller-named class and its raw data straight through. Both methods return null when a required
 * name is empty or the ad type has no built-in class, so callers must check for null.
 */
package com.valvonex.sdk.customevent;

import android.text.TextUtils;

import com.valvonex.sdk.ad.AdEngine;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.util.Vlog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEventConfigFactory {

    private static final String LOG_TAG = "CustomEventConfigFactory";

    public static CustomEventConfig getValvonexCustomEventConfig(AdType adType,
                                                               String zoneType,
                                                               boolean isOmEnabled,
                                                               String omPartnerName,
                                                               String omSdkUrl,
                                                               String adTagParam,
                                                               double adWidth,
                                                               double adHeight,
                                                               List<String> requestedTrackingUrlList,
                                                               List<String> receivedTrackingUrlList,
                                                               List<String> usedTrackingUrlList,
                                                               long customJsPassbackTimeout,
                                                               AdEngine adEngine,
                                                               long loadCustomEventTimeout,
                                                               boolean suppressCloseButton,
                                                               String customEventClassName,
                                                               String customEventData) {

        // construct ad data string
        JSONObject jsonObject = new JSONObject();
        // org.json's put removes the key when given a null value, so a null string such as
        // omPartnerName or customEventData leaves its key out. put with a double throws
        // JSONException for NaN or infinity, so an adWidth of NaN ends the method in the catch
        // below with null.
        try {
            jsonObject.put("creative", adTagParam);
            jsonObject.put("adWidth", adWidth);
            jsonObject.put("adHeight", adHeight);
            jsonObject.put("zoneType", zoneType);
            jsonObject.put("isOmEnabled", isOmEnabled);
            jsonObject.put("omPartnerName", omPartnerName);
            jsonObject.put("omSdkUrl", omSdkUrl);
            // The passback timeout and suppressCloseButton reach the event only through this JSON.
            // The config's own customJsPassbackTimeout field is not set by this factory and stays
            // 0.
            jsonObject.put("customJsPassbackTimeout", customJsPassbackTimeout);
            jsonObject.put("suppressCloseButton", suppressCloseButton);
            jsonObject.put("customEventData", customEventData);
        } catch (JSONException e) {
            Vlog.w(LOG_TAG, "Exception putting values into ad data JSON: " + e.toString());
            return null;
        }
        // The JSON is built before the branch below, so it is produced even on paths that then
        // return null.
        String adDataString = jsonObject.toString();

        // A non-empty custom event class name means this is a mediated ad
        if (!TextUtils.isEmpty(customEventClassName)) {
            // This branch takes precedence over adTagParam. The caller's class receives the same
            // JSON data string but no AdEngine, which stays null in the config.
            return new CustomEventConfig(customEventClassName,
                    adDataString,
                    requestedTrackingUrlList,
                    receivedTrackingUrlList,
                    usedTrackingUrlList,
                    null,
                    loadCustomEventTimeout,
                    adWidth,
                    adHeight);
        } else if (!TextUtils.isEmpty(adTagParam)) {

            // This branch is reached only when no class name was given. Each built-in class below
            // also receives the AdEngine.
            String className;

            // Picks the event class by ad type; for example, AdType.INTERSTITIAL maps to the
            // interstitial class name. Any type other than the three listed falls to the final
            // else and returns null without logging.
            if (adType == AdType.BANNER) {

                className = "com.valvonex.sdk.customevent.ValvonexCustomEventBanner";
                return new CustomEventConfig(className,
                        adDataString,
                        requestedTrackingUrlList,
                        receivedTrackingUrlList,
                        usedTrackingUrlList,
                        adEngine,
                        loadCustomEventTimeout,
                        adWidth,
                        adHeight);
            } else if (adType == AdType.INTERSTITIAL) {
                className = "com.valvonex.sdk.customevent.ValvonexCustomEventInterstitial";
                return new CustomEventConfig(className,
                        adDataString,
                        requestedTrackingUrlList,
                        receivedTrackingUrlList,
                        usedTrackingUrlList,
                        adEngine,
                        loadCustomEventTimeout,
                        adWidth,
                        adHeight);
            } else if (adType == AdType.DIGITAL_AUDIO) {
                className = "com.valvonex.sdk.customevent.ValvonexCustomEventDigitalAudio";
                return new CustomEventConfig(className,
                        adDataString,
                        requestedTrackingUrlList,
                        receivedTrackingUrlList,
                        usedTrackingUrlList,
                        adEngine,
                        loadCustomEventTimeout,
                        adWidth,
                        adHeight);
            } else {
                return null;
            }

        } else {
            // Reached when both the class name and the ad tag are empty, so there is nothing to
            // load.
            Vlog.w(LOG_TAG, "Cannot build custom event config " +
                    "because ad tag parameter is empty");
            return null;
        }
    }

    /**
     * Unlike the method above, this one uses customEventData unchanged as the data string, with no
     * JSON wrapping and no AdEngine. An empty or null class name gives a logged null.
     */
    public static CustomEventConfig getMediatedCustomEventConfig(String customEventClassName,
                                                                 String customEventData,
                                                                 List<String> requestedTrackingUrlList,
                                                                 List<String> receivedTrackingUrlList,
                                                                 List<String> usedTrackingUrlList,
                                                                 long loadCustomEventTimeout,
                                                                 double customEventWidth,
                                                                 double customEventHeight) {

        if (!TextUtils.isEmpty(customEventClassName)) {
            return new CustomEventConfig(customEventClassName,
                    customEventData,
                    requestedTrackingUrlList,
                    receivedTrackingUrlList,
                    usedTrackingUrlList,
                    null,
                    loadCustomEventTimeout,
                    customEventWidth,
                    customEventHeight);
        } else {
            Vlog.w(LOG_TAG, "Cannot build custom event config " +
                    "because custom event class parameter is empty");
            return null;
        }
    }
}
