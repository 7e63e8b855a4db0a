/*
 * Holds SDK-wide settings in static fields with built-in defaults, and parse overwrites them from
 * the server's JSON config response. Some values are derived rather than read: the mediation and
 * throttle timeouts come from loadAdTimeout, and userEngagementEnabled comes from the
 * suppressed-parameter list. The server URL is kept in sync by setServerHost and
 * setServerProtocol. Getters called before parse return the defaults.
 */
package com.valvonex.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class Config {
    private static final String LOG_TAG = "Config";

    private static final String DEFAULT_SUPPRESSED_HTTP_PARAMS_CSV = "adid,ua,lat,long,carrier,user_engagement_data";

    private static String serverHost = "adserver.example";
    private static String serverProtocol = "https";
    /**
     * Built once from the two fields above; after that only the three setters below change it.
     */
    private static String server = serverProtocol + "://" + serverHost;

    // Initialization
    private static long initSdkTimeout = 10000;

    // Networking
    private static int httpRequestTimeout = 3000;

    private static boolean sdkDisabled = false; // "sdk_disabled" (1=disabled, 0=enabled)

    // Ad timeouts
    private static long loadAdTimeout = 10000; // "load_ad_timeout_milliseconds"
    private static long showAdTimeout  = 5000; // "show_ad_timeout_milliseconds"
    private static long fetchAdTimeout = 3000; // "fetch_ad_timeout_milliseconds"
    /**
     * Overwritten by parse as loadAdTimeout minus 500, so the 8000 default applies only before
     * parse.
     */
    private static long mediateAdTimeout = 8000;

    // Logging
    private static int logLevel = Log.DEBUG; // "debug_level"

    // Request throttling
    private static double maxRequestsPerSec = 2; // "max_requests_per_second"
    /**
     * Overwritten by parse with 80 percent of loadAdTimeout.
     */
    private static long requestThrottleTimeout = 2000;

    // Mediation
    private static long mediationSdkInitTimeAllowance = 3000; // = "external_sdk_init_timeout_milliseconds"

    // Compliance
    private static boolean coppaApplies = true; // "coppa_applies" (1=yes, 0=no)

    // Caching
    private static long maxAdCacheTime = 15 * 60 * 1000; // "max_ad_cache_time_seconds" (in seconds)
    /**
     * Has no setter and parse does not read it, so it stays 20.
     */
    private static int adCacheSize = 20;

    // Server config
    private static String suppressedHttpParamsCsv = DEFAULT_SUPPRESSED_HTTP_PARAMS_CSV; // = "suppressed_data"

    // Device info
    private static String userAgent = "";

    /**
     * Starts false; parse sets it from suppressedHttpParamsCsv.
     */
    private static boolean userEngagementEnabled = false;

    // Sensor data
    private static long sensorSamplingInterval = 1000;

    private static String sessionId = "";

    public static void parse(JSONObject json) throws Exception {
        Vlog.v(LOG_TAG, "Config response: " + json.toString());

        // Any value other than 1, or a missing key, leaves the SDK enabled.
        sdkDisabled = json.optInt("sdk_disabled", 0) == 1;

        if (sdkDisabled) {
            Vlog.i(LOG_TAG, "SDK disabled.  Will not initialize rest of config values.");
            // Returning here leaves every other setting at its current value, whether a default or
            // one from an earlier parse.
            return;
        }

        loadAdTimeout = json.optLong("load_ad_timeout_milliseconds", loadAdTimeout);
        showAdTimeout = json.optLong("show_ad_timeout_milliseconds", showAdTimeout);
        fetchAdTimeout = json.optLong("fetch_ad_timeout_milliseconds", fetchAdTimeout);
        // Derived, not read: with the default loadAdTimeout of 10000, mediateAdTimeout becomes
        // 9500.
        mediateAdTimeout = loadAdTimeout - 500;

        logLevel = json.optInt("debug_level", logLevel);

        maxRequestsPerSec = json.optDouble("max_requests_per_second", maxRequestsPerSec);
        // Example: loadAdTimeout 10000 gives Math.round(8000.0) = 8000 ms for the throttle wait.
        requestThrottleTimeout = Math.round(loadAdTimeout * 0.8);

        mediationSdkInitTimeAllowance = json.optLong("external_sdk_init_timeout_milliseconds", mediationSdkInitTimeAllowance);

        // Only an explicit 0 turns COPPA off; a missing key counts as 1.
        coppaApplies = json.optInt("coppa_applies", 1) == 0 ? false : true;

        // The JSON value is in seconds and is stored in milliseconds. The default 900000 ms is
        // passed as 900 seconds, so a missing key gives 900 * 1000 = 900000 again.
        maxAdCacheTime = json.optLong("max_ad_cache_time_seconds", maxAdCacheTime / 1000) * 1000;

        String hostName = json.optString("activity_region_ad_server_dns_name", "");
        // An empty or missing name keeps the current host.
        if (!TextUtils.isEmpty(hostName)) {
            Vlog.v(LOG_TAG, "Updating ad server host name to " + hostName);
            Config.setServerHost(hostName);
        }

        suppressedHttpParamsCsv = json.optString("suppressed_data", suppressedHttpParamsCsv);
        // Substring test: engagement data is enabled only when "user_engagement_data" appears
        // nowhere in the list, so with the default list it stays false.
        userEngagementEnabled = (suppressedHttpParamsCsv.indexOf("user_engagement_data") == -1);

        Vlog.v(LOG_TAG,"loadAdTimeout=" + loadAdTimeout);
        Vlog.v(LOG_TAG,"showAdTimeout=" + showAdTimeout);
        Vlog.v(LOG_TAG,"fetchAdTimeout=" + fetchAdTimeout);
        Vlog.v(LOG_TAG,"mediateAdTimeout=" + mediateAdTimeout);
        Vlog.v(LOG_TAG,"logLevel=" + logLevel);
        Vlog.v(LOG_TAG,"maxRequestsPerSec=" + maxRequestsPerSec);
        Vlog.v(LOG_TAG,"requestThrottleTimeout=" + requestThrottleTimeout);
        Vlog.v(LOG_TAG,"mediationSdkInitTimeAllowance=" + mediationSdkInitTimeAllowance);
        Vlog.v(LOG_TAG,"coppaApplies=" + coppaApplies);
        Vlog.v(LOG_TAG,"maxAdCacheTime=" + maxAdCacheTime);
        Vlog.v(LOG_TAG,"suppressedHttpParamsCsv=" + suppressedHttpParamsCsv);
        Vlog.v(LOG_TAG,"userEngagementEnabled=" + userEngagementEnabled);
    }

    public static boolean getSdkDisabled() {
        return sdkDisabled;
    }

    public static long getInitSdkTimeout() {
        return initSdkTimeout;
    }

    public static long getLoadAdTimeout() {
        return loadAdTimeout;
    }

    public static long getShowAdTimeout() {
        return showAdTimeout;
    }

    public static long getFetchAdTimeout() {
        return fetchAdTimeout;
    }

    public static int getHttpRequestTimeout() {
        return httpRequestTimeout;
    }

    public static long getMediateAdTimeout() { return mediateAdTimeout; }

    /**
     * Both URLs append a fixed path to server, so a host change from parse redirects config and ad
     * requests alike.
     */
    public static String getConfigServerUrl() { return server + "/vrts/config.vap"; }

    public static String getAdServerUrl() { return server + "/vrts/request.vap"; }

    public static int getLogLevel() { return logLevel; }

    public static double getMaxRequestsPerSec() { return maxRequestsPerSec; }

    public static long getRequestThrottleTimeout() { return requestThrottleTimeout; }

    public static long getMediationSdkInitTimeAllowance() { return mediationSdkInitTimeAllowance; }

    public static void setServerHost(String serverHost_) {
        serverHost = serverHost_;
        // Rebuilds server from both parts, discarding any full URL set by setServer.
        server = serverProtocol + "://" + serverHost;
    }

    public static void setServerProtocol(String serverProtocol_) {
        serverProtocol = serverProtocol_;
        server = serverProtocol + "://" + serverHost;
    }

    public static void setServer(String server_) {
        // Replaces the whole base URL without updating serverHost or serverProtocol.
        server = server_;
    }

    public static boolean getCoppaApplies() { return coppaApplies; }

    public static long getMaxAdCacheTime() { return maxAdCacheTime; }

    public static String getSuppressedHttpParamsCsv() {
        // Falls back to the default list only when the field is null, as after
        // setSuppressedHttpParamsCsv(null); an empty string is returned as is.
        return suppressedHttpParamsCsv == null ? DEFAULT_SUPPRESSED_HTTP_PARAMS_CSV : suppressedHttpParamsCsv;
    }

    public static void setSuppressedHttpParamsCsv(String suppressedHttpParamsCsv_) {
        suppressedHttpParamsCsv = suppressedHttpParamsCsv_;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String userAgent_) {
        userAgent = userAgent_;
    }

    public static int getAdCacheSize() {
        return adCacheSize;
    }

    public static boolean getUserEngagementEnabled() {
        return userEngagementEnabled;
    }

    public static long getSensorSamplingInterval() {
        return sensorSamplingInterval;
    }

    /**
     * Splits on commas and matches whole tokens exactly, without trimming. For example, "adid,lat"
     * gives true, while "latitude" or " lat" gives false; null or empty gives false.
     */
    public static boolean isLocationParamSuppressed() {
        boolean parameterSuppressed = false;
        if (!TextUtils.isEmpty(suppressedHttpParamsCsv)) {
            String[] suppressedParameters = suppressedHttpParamsCsv.split(",");
            for (String current : suppressedParameters) {
                if ("lat".equals(current) || "long".equals(current)) {
                    parameterSuppressed = true;
                    break;
                }
            }
        }
        return parameterSuppressed;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        Config.sessionId = sessionId;
    }
}
