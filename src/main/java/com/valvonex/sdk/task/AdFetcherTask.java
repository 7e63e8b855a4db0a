/*
 * Builds one ad request from device, privacy, location and session data, posts it to the ad server
 * through a nested HttpTask, and parses the JSON reply into an ordered list of CustomEventConfig
 * plus an optional banner refresh interval. BackgroundTask runs doWork() on its own thread;
 * success is reported through setResult() and failure by throwing TaskFailureException. Parsing
 * also writes the server host and the suppressed-parameter list back into Config, so one response
 * changes state that later fetches read.
 */
package com.valvonex.sdk.task;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ad.AdEngine;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventConfigFactory;
import com.valvonex.sdk.dataprivacy.IabCcpaFacade;
import com.valvonex.sdk.dataprivacy.IabGdprFacade;
import com.valvonex.sdk.model.Platform;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.DeviceInfo;
import com.valvonex.sdk.util.LocationManager;
import com.valvonex.sdk.util.UserEngagementManager;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFetcherTask extends BackgroundTask<AdFetcherTaskResultValue> {

    private static final String LOG_TAG = "AdFetcherTask";

    private Context context;
    private AdType adType;
    private int zoneId;
    /**
     * Only reported to the server as valvonex_ad_cached (1 or 0); it does not change how the
     * response is parsed.
     */
    private boolean hasCachedAd;

    public AdFetcherTask(Context context, AdType adType, int zoneId, boolean hasCachedAd) {
        super("AdFetcherTask");
        this.context = context;
        this.adType = adType;
        this.zoneId = zoneId;
        this.hasCachedAd = hasCachedAd;
        // The nested HTTP task below gets the same timeout, but this task's timer starts first (in
        // run(), before doWork()), so this task can report TIMED_OUT before the HTTP task gives
        // up.
        withTimeout(Config.getFetchAdTimeout());
    }

    @Override
    protected void doWork() throws TaskFailureException {
        // Create HTTP params
        Map<String, Object> httpParams = new HashMap<>();
        // Boolean inputs are sent as 1 or 0, and helper values go in as returned, since a HashMap
        // accepts null values.
        httpParams.put("zid", zoneId);
        httpParams.put("make", DeviceInfo.getManufacturer());
        httpParams.put("model", DeviceInfo.getModel());
        httpParams.put("os", DeviceInfo.getOs());
        httpParams.put("osv", DeviceInfo.getOsVersion());
        httpParams.put("sdk_versions", ValvonexSdk.getSdkVersions());
        httpParams.put("valvonex_ad_cached", (hasCachedAd ? 1 : 0));
        httpParams.put("dnt", (DeviceInfo.getIsLimitAdTrackingEnabled() ? 1 : 0));
        httpParams.put("gdpr_cmp_present", IabGdprFacade.getCmpPresent(context));
        httpParams.put("gdpr_cmp_version", IabGdprFacade.getTcfPolicyVersion(context));
        httpParams.put("gdpr", IabGdprFacade.getSubjectToGdpr(context));
        httpParams.put("gdpr_consent_string", IabGdprFacade.getConsentString(context));
        httpParams.put("ccpa_privacy_string", IabCcpaFacade.getPrivacyString(context));
        httpParams.put("adid", DeviceInfo.getAdid());

        // lat and long are added only when a last location exists; otherwise both keys are left
        // out instead of being sent empty.
        Location location = LocationManager.getLastLocation(context);
        if (location != null) {
            httpParams.put("lat", location.getLatitude());
            httpParams.put("long", location.getLongitude());
        }

        httpParams.put("carrier", DeviceInfo.getCarrier());
        httpParams.put("ua", Config.getUserAgent());
        // Inverted flag: 1 when cleartext traffic is not permitted, 0 when it is.
        httpParams.put("secure_ads_only", (Util.isCleartextTrafficPermitted() ?
                0 : 1));

        if (Config.getUserEngagementEnabled()) {
            String ueData = UserEngagementManager.format(
                    UserEngagementManager.getInstance().getLatestData(Config.isLocationParamSuppressed()));
            httpParams.put("user_engagement_data", Util.obfuscateUserEngagementData(ueData));
        }

        httpParams.put("device_placement", adType.getValue());
        httpParams.put("valvonex_session_id", Config.getSessionId());

        // The extras key is always sent, as an empty string unless this is a banner on Unity.
        StringBuilder extras = new StringBuilder();
        if (adType == AdType.BANNER && Util.getPlatform() == Platform.UNITY) {
            extras.append("UNITY-INLINE");
        }

        httpParams.put("extras", extras.toString());
        httpParams.put("app_identifier", DeviceInfo.getPackageName());
        httpParams.put("app_version", DeviceInfo.getAppVersionCode());

        // Remove suppressed params
        String[] suppressedParams = Config.getSuppressedHttpParamsCsv().split(",");
        for (String suppressedParam : suppressedParams) {
            if (!TextUtils.isEmpty(suppressedParam)) {
                Vlog.v(LOG_TAG, "Removing suppressed param " + suppressedParam);
                httpParams.remove(suppressedParam);
            }
        }

        // Make HTTP request to fetch ad
        HttpTask httpTask = new HttpTask(Config.getAdServerUrl(), HttpTask.RequestMethod.POST, null, httpParams);
        httpTask.withTimeout(Config.getFetchAdTimeout());
        httpTask.run();
        // Blocks until the HTTP task has any result. The local reference is kept before destroy(),
        // so the delayed clearing in destroy() does not affect it.
        TaskResult<String> httpTaskResult = httpTask.waitForResult();
        httpTask.destroy();
        // Any status other than ok, whether failed, timed out or canceled, ends the fetch with the
        // HTTP task's own reason.
        if (!httpTaskResult.isOk()) {
            throw new TaskFailureException(
                    httpTaskResult.getReason(),
                    "Cannot load ad.  Cannot request ad from ad server."
            );
        }
        JSONObject adResponse = new JSONObject();

        List<CustomEventConfig> customEventConfigList = new ArrayList<>();
        try {
            String httpResultValue = httpTaskResult.getValue();
            adResponse = new JSONObject(httpResultValue);

            // Extract ad size and timeout info from response
            String zoneType = adResponse.optString("zone_type");
            // With no size or timeout fields in the response, every config gets 320 by 50 and a
            // 6000 ms custom event load timeout.
            double adWidth = adResponse.optDouble("ad_width", 320.);
            double adHeight = adResponse.optDouble("ad_height", 50.);
            long loadCustomEventTimeout = adResponse.optLong("load_custom_event_timeout_milliseconds", 6000L);

            // Update server name if provided
            String adServerHost = adResponse.optString("activity_region_ad_server_dns_name", "");
            // Stored before adList is checked, so the new host is kept even if the rest of this
            // response fails.
            if (!TextUtils.isEmpty(adServerHost)) {
                Vlog.v(LOG_TAG, "Updating ad server host name to " + adServerHost);
                Config.setServerHost(adServerHost);
            }

            // Update suppressed CSV params if provided
            Config.setSuppressedHttpParamsCsv(
                    adResponse.optString("suppressed_data", Config.getSuppressedHttpParamsCsv()));

            JSONArray adList = adResponse.optJSONArray("adList");
            // A missing adList fails the fetch, but an empty one succeeds with an empty config
            // list.
            if (adList == null) {
                throw new TaskFailureException(
                        Reason.INVALID_PARAM,
                        "adList not found in ad response"
                );
            }
            // Configs keep the server's order, which is the order the mediator tries them in;
            // skipped entries just leave gaps.
            for (int j = 0; j < adList.length(); j++) {
                JSONObject ad = adList.optJSONObject(j);
                if (ad == null) {
                    Vlog.i(LOG_TAG, "Cannot retrieve ad JSON.  Moving on to next ad in list.");
                    continue;
                }
                String adEngine = ad.optString("ad_engine");
                String adContent = ad.optString("ad_content");
                // Only the value 1 enables the flag; 0, 2 or a missing key all read as false.
                boolean omidEnabled = (ad.optInt("omid_enabled", 0) == 1);
                String omidPartnerName = ad.optString("omid_partner_name", "");
                String omidJsUrl = ad.optString("omid_js_url", "");
                String className = ad.optString("custom_event_class");
                String data = ad.optString("custom_event_data");
                long customJsMaxPassbackMs = ad.optLong("custom_js_max_passback_ms", 0L);
                boolean suppressCloseButton = (ad.optInt("suppress_close_button", 0) == 1);
                // The three tracker lists are built the same way: a missing array gives an empty
                // list, and empty or missing entries are dropped, so ["a", "", null] yields ["a"].
                List<String> adRequestedTrackingUrlList = new ArrayList<>();
                JSONArray adRequestedTrackingUrls = ad.optJSONArray("tracker_ad_requested_urls");
                if (adRequestedTrackingUrls != null) {
                    for (int k = 0; k < adRequestedTrackingUrls.length(); k++) {
                        String adRequestedTrackerUrl = adRequestedTrackingUrls.optString(k, "");
                        if (!TextUtils.isEmpty(adRequestedTrackerUrl)) {
                            adRequestedTrackingUrlList.add(adRequestedTrackerUrl);
                        }
                    }
                }
                List<String> adReceivedTrackingUrlList = new ArrayList<>();
                JSONArray adReceivedTrackingUrls = ad.optJSONArray("tracker_ad_received_urls");
                if (adReceivedTrackingUrls != null) {
                    for (int k = 0; k < adReceivedTrackingUrls.length(); k++) {
                        String adReceivedTrackerUrl = adReceivedTrackingUrls.optString(k, "");
                        if (!TextUtils.isEmpty(adReceivedTrackerUrl)) {
                            adReceivedTrackingUrlList.add(adReceivedTrackerUrl);
                        }
                    }
                }
                List<String> adUsedTrackingUrlList = new ArrayList<>();
                JSONArray adUsedTrackingUrls = ad.optJSONArray("tracker_ad_used_urls");
                if (adUsedTrackingUrls != null) {
                    for (int k = 0; k < adUsedTrackingUrls.length(); k++) {
                        String adUsedTrackerUrl = adUsedTrackingUrls.optString(k, "");
                        if (!TextUtils.isEmpty(adUsedTrackerUrl)) {
                            adUsedTrackingUrlList.add(adUsedTrackerUrl);
                        }
                    }
                }
                CustomEventConfig customEventConfig;
                // Only "valvonex" and "customjs" take this branch. Any other engine is treated as
                // mediated, including a missing one, which reads as "".
                if ("valvonex".equals(adEngine) || "customjs".equals(adEngine)) {
                    // Only this branch passes an AdEngine, resolved from the engine string; the
                    // mediated branch below passes none.
                    customEventConfig = CustomEventConfigFactory.getValvonexCustomEventConfig(
                            adType,
                            zoneType,
                            omidEnabled,
                            omidPartnerName,
                            omidJsUrl,
                            adContent,
                            adWidth,
                            adHeight,
                            adRequestedTrackingUrlList,
                            adReceivedTrackingUrlList,
                            adUsedTrackingUrlList,
                            customJsMaxPassbackMs,
                            AdEngine.getByValue(adEngine),
                            loadCustomEventTimeout,
                            suppressCloseButton,
                            className,
                            data
                    );
                }
                else {
                    customEventConfig = CustomEventConfigFactory.getMediatedCustomEventConfig(
                            className,
                            data,
                            adRequestedTrackingUrlList,
                            adReceivedTrackingUrlList,
                            adUsedTrackingUrlList,
                            loadCustomEventTimeout,
                            adWidth,
                            adHeight
                    );
                }
                // A null config from the factory drops only that ad, not the whole response.
                if (customEventConfig == null) {
                    Vlog.i(
                            LOG_TAG,
                            "CustomEventConfigFactory returned null.  Moving on to next ad in list."
                    );
                    continue;
                }
                customEventConfigList.add(customEventConfig);
            }

            Long bannerRefreshInterval = null;
            // The interval is read only for banners and only when the key exists; otherwise it
            // stays null.
            if (adType == AdType.BANNER &&
                    adResponse.has("banner_ad_refresh_milliseconds")) {
                try {
                    bannerRefreshInterval = adResponse.getLong("banner_ad_refresh_milliseconds");
                }
                catch (JSONException e) {
                    // An unreadable value such as a string or JSON null leaves the interval null
                    // without failing the fetch.
                    Vlog.w(LOG_TAG, "Unable to read banner refresh interval from ad response");
                }
            }

            // Reached even when every ad was skipped, giving an ok result with an empty list.
            setResult(TaskResult.ok(
                    new AdFetcherTaskResultValue(customEventConfigList, bannerRefreshInterval)));
        }
        catch (JSONException e) {
            // Malformed JSON in the response body ends the fetch with INVALID_AD_CONTENT, keeping
            // the parser's message.
            throw new TaskFailureException(
                    Reason.INVALID_AD_CONTENT,
                    "An exception occurred when parsing ad server response: " + e.toString()
            );
        }
    }
}
