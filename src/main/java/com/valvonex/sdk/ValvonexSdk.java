/*
 * Sets up the SDK once per process and keeps retrying the server configuration step until it
 * succeeds. init stores the context and app id in static fields, then runs a background task with
 * a timeout. The task records the attempt, fetches config from the server, creates or reuses a
 * stored session id, reads the WebView user agent on the main thread and reports the outcome
 * through SdkEventHandler. A successful config fetch starts OM and initializes mediated SDKs by
 * reflection. The static flags adaptersInitialized and omInitialized are shared by init, the retry
 * timer and fetchConfigValuesAndInitAdapters, and stop that work from repeating.
 */
package com.valvonex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valvonex.sdk.ad.AdLifeCycle;
import com.valvonex.sdk.ad.DefaultWebView;
import com.valvonex.sdk.dataprivacy.IabCcpaFacade;
import com.valvonex.sdk.dataprivacy.IabGdprFacade;
import com.valvonex.sdk.exception.AdLifeCycleException;
import com.valvonex.sdk.exception.ValvonexException;
import com.valvonex.sdk.om.OmFacade;
import com.valvonex.sdk.task.BackgroundTask;
import com.valvonex.sdk.task.HttpTask;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;
import com.valvonex.sdk.util.AdRequestThrottler;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.DeviceInfo;
import com.valvonex.sdk.util.LocationManager;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.UserEngagementManager;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the main class you use to initialize the SDK.  The real work of initialization is done asynchronously, in a background thread.
 * The given {@link ValvonexSdkListener} is notified of successful initialization or of a failure to initialize.
 */
public class ValvonexSdk {

    public static final String REQUEST_TOKEN_KEY = "VALVONEX_REQUEST_TOKEN";

    private static final String LOG_TAG = "ValvonexSdk";

    /**
     * The SDK version.
     */
    public static final String VERSION = "2.1.4";

    /**
     * If config values could not be fetched or adapters not initialized, this is the retry interval.
     */
    public static final long initRetryInterval = 60000L;

    /**
     * Set to true only after the config is parsed, the SDK is not disabled and mediated SDK
     * threads have been started. It stops further config fetches and lets the retry timer cancel
     * itself.
     */
    private static AtomicBoolean adaptersInitialized = new AtomicBoolean(false);
    /**
     * Guards OmFacade.initOmSdk with getAndSet, so OM starts at most once even when a later step
     * throws and the fetch is retried.
     */
    private static AtomicBoolean omInitialized = new AtomicBoolean(false);

    private static Boolean subjectToGdpr;
    private static String gdprConsent;

    /**
     * Created only when the first fetch leaves adaptersInitialized false. The timer's own task
     * cancels it and sets it to null once the flag turns true.
     */
    private static Timer initRetryTimer = null;

    /**
     * Read by fetchConfigValuesAndInitAdapters for the request parameters, so init must assign it
     * before the background task runs.
     */
    private static int appId = 0;
    private static Context context;

    /**
     * Initialize the Valvonex SDK to start serving ad requests.
     * This is an asynchronous operation that runs as a background task.
     * The listener will be notified of success or failure.
     *
     * @param ctx context
     * @param appId application ID
     * @param valvonexSdkListener {@link ValvonexSdkListener} for this operation
     */
    public static void init(final Context ctx, final int appId, final ValvonexSdkListener valvonexSdkListener) {

        // Assigned before the task starts because fetchConfigValuesAndInitAdapters reads the
        // static field, not the ctx parameter.
        context = ctx;
        ValvonexSdk.appId = appId;
        BackgroundTask<Void> backgroundTask = new BackgroundTask<Void>("ValvonexSdk_init") {
            @Override
            protected void doWork() throws ValvonexException {

                // The attempt is stored in a static list, so a second init in the same process
                // throws here before any other work is done.
                AdLifeCycle.initializationAttempted();

                // initialize singletons
                DeviceInfo.init(ctx);

                // get config values and initialize supported adapters, if available
                fetchConfigValuesAndInitAdapters();

                // After a successful fetch this reflects the server's answer. Returning here
                // reports SDK_DISABLED and skips the session id, user agent and retry timer.
                if (Config.getSdkDisabled()) {
                    Vlog.i(LOG_TAG, "SDK disabled.  Will not initialize.");
                    setResult(TaskResult.<Void>failed(Reason.SDK_DISABLED, "SDK disabled.  Will not initialize"));
                    return;
                }

                SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

                // generate random session id if it doesn't exist
                String sessionId = sharedPreferences.getString("VALVONEX_session_id", "");
                // A new id is 20 random alphanumeric characters followed by the current Unix time
                // in seconds. commit() writes it synchronously, so later launches reuse the same
                // id.
                if (TextUtils.isEmpty(sessionId)) {
                    String sessionPrefix = Util.getRandomAlphanumericString(20);
                    String sessionSuffix = String.valueOf(System.currentTimeMillis() / 1000L);
                    sessionId = sessionPrefix + sessionSuffix;
                    sharedPreferences.edit().putString("VALVONEX_session_id", sessionId).commit();
                }
                Config.setSessionId(sessionId);

                // read the WebView user agent on the main thread
                final FutureTask<Void> uaTask = new FutureTask<>(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            DefaultWebView webview = DefaultWebView.create(ctx);
                            Config.setUserAgent(webview.getSettings().getUserAgentString());
                        } catch (Exception e) {
                            Vlog.i(LOG_TAG, "Exception retrieving UA in init");
                        }
                        return null;
                    }
                });

                // A Handler on the context's main looper runs the FutureTask on the UI thread
                // while this background thread continues.
                Handler handler = new Handler(ctx.getMainLooper());
                handler.post(uaTask);

                // initialize LocationManager
                LocationManager.init(ctx);

                // only init the UserEngagementManager if user engagement is enabled
                if (Config.getUserEngagementEnabled()) {
                    UserEngagementManager.getInstance().init(ctx);
                }

                try {
                    // Waits at most 500 ms for the user agent. A timeout or error is only printed,
                    // and init continues without it.
                    uaTask.get(500, TimeUnit.MILLISECONDS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is reported even when the config fetch failed; that case is handled by
                // the retry timer below.
                setResult(TaskResult.<Void>ok(null));

                // Start a timer to retry initialization if we didn't get the config values or set up adapters above.
                if (!adaptersInitialized.get()) {
                    // The timer's thread is started only when a retry is needed.
                    initRetryTimer = new Timer();
                    // The first run is 60 s after scheduling and it repeats every 60 s. Each run
                    // first checks the flag and cancels the timer once adapters are initialized.
                    initRetryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (adaptersInitialized.get()) {
                                if (initRetryTimer != null) {
                                    initRetryTimer.cancel();
                                    initRetryTimer = null;
                                }
                                return;
                            }
                            Vlog.v(LOG_TAG, "Retrying fetching config values from server and initializing adapters");
                            fetchConfigValuesAndInitAdapters();
                        }
                    }, initRetryInterval, initRetryInterval);
                }
            }
        };

        // The timeout is read before this task fetches config, so it is whatever value Config
        // holds at this point.
        backgroundTask.withTimeout(Config.getInitSdkTimeout());
        backgroundTask.withListener(new TaskListener() {
            @Override
            public void onTaskResult(TaskResult result) {
                // notify listener of success or failure
                if (result.isOk()) {
                    try {
                        // Throws if the SDK was already marked initialized. That turns the task's
                        // success into an INVALID_STATE failure for the listener.
                        AdLifeCycle.initialized();
                    } catch (AdLifeCycleException e) {
                        SdkEventHandler.sdkFailedToInitialize(valvonexSdkListener, Reason.INVALID_STATE);
                        return;
                    }

                    SdkEventHandler.sdkInitialized(valvonexSdkListener);
                }
                else {
                    SdkEventHandler.sdkFailedToInitialize(valvonexSdkListener, result.getReason());
                }
            }
        });
        backgroundTask.run();
    }

    /**
     * Groups the config's mediated sources by custom_event_class. For example, sources A/d1, B/d2,
     * A/d3 give A→[d1, d3] and B→[d2]. Each class then gets its own thread that calls initSdk with
     * its list.
     */
    private static void initMediatedSdks(final Context context, JSONObject configResponseJson) {
        JSONArray mediatedAdSources = configResponseJson.optJSONArray("mediated_ad_sources");
        // Returning here still lets the caller set adaptersInitialized, so a config without this
        // array is never fetched again.
        if (mediatedAdSources == null) {
            Vlog.e(LOG_TAG, "No mediatedAdSources in config response.  Skipping init of custom events.");
            return;
        }

        // build collection of custom event classes and the associated data collections initially used for ad requests
        final Map<String, List<String>> customEventConfigMap = new HashMap<>();

        for (int i = 0; i < mediatedAdSources.length(); i++) {
            // optJSONObject returns null for a non-object entry, and the next line then throws.
            // The exception reaches the caller's catch, which leaves the flag false.
            JSONObject adSourceObj = mediatedAdSources.optJSONObject(i);
            String customEventClass = adSourceObj.optString("custom_event_class");
            String customEventData = adSourceObj.optString("custom_event_data");
            // optString yields an empty string for a missing key, so entries without a class are
            // grouped under the empty name and later fail in Class.forName.
            if (customEventConfigMap.get(customEventClass) == null) {
                customEventConfigMap.put(customEventClass, new ArrayList<String>());
            }
            List<String> customEventData2 = customEventConfigMap.get(customEventClass);
            customEventData2.add(customEventData);
        }

        // The map is no longer changed once this loop starts, so each thread only reads its own
        // class's list.
        for (final String customEventClassName : customEventConfigMap.keySet()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> customEventClass = Class.forName(customEventClassName);
                        Method initMethod =
                            customEventClass.getMethod("initSdk", Context.class, List.class);
                        // Passing null as the target means initSdk must be static and take
                        // (Context, List); otherwise the generic catch logs the failure.
                        initMethod.invoke(null, context, customEventConfigMap.get(customEventClassName));
                    }
                    catch (ClassNotFoundException e) {
                        Vlog.w(LOG_TAG,
                            "Cannot init custom event because custom event class " + customEventClassName + " cannot be found.  Continuing to next mediated SDK.");
                    }
                    catch (NoSuchMethodException e) {
                        Vlog.w(LOG_TAG,
                            "Cannot init custom event because initSdk method cannot be found in custom event.  Continuing to next mediated SDK.");
                    }
                    catch (Exception e) {
                        Vlog.w(LOG_TAG,
                            "Exception calling initSdk() on custom event: " + e.toString() + ".  Continuing to next mediated SDK.");
                    }
                }
            }).start();
        }

        // give the threads that initialize the mediated SDKs some time before continuing
        if (customEventConfigMap.size() > 0) {
            try {
                Thread.sleep(Config.getMediationSdkInitTimeAllowance());
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks on a POST to the config server, applies the response to Config and, on success,
     * initializes OM and the mediated SDKs. It is called from init and from every retry-timer run.
     */
    private static void fetchConfigValuesAndInitAdapters() {
        // This lets overlapping callers such as the retry timer return without a network request
        // once setup has succeeded.
        if (adaptersInitialized.get()) {
            Vlog.d(LOG_TAG, "Adapters were already initialized.  Skipping fetching config values and initializing adapters.");
            return;
        }

        /*
         * Build params list with runtime info used to get config info from server.
         */
        Map<String, Object> configRequestParams = new HashMap<>();
        configRequestParams.put("appid", appId);
        configRequestParams.put("model", DeviceInfo.getModel());
        configRequestParams.put("make",  DeviceInfo.getManufacturer());
        configRequestParams.put("os", DeviceInfo.getOs());
        configRequestParams.put("osv", DeviceInfo.getOsVersion());
        configRequestParams.put("sdk_versions", getSdkVersions());
        // Sent as 1 when the user has limited ad tracking, otherwise 0.
        configRequestParams.put("dnt", DeviceInfo.getIsLimitAdTrackingEnabled() ? 1 : 0);
        configRequestParams.put("gdpr_cmp_present", IabGdprFacade.getCmpPresent(context));
        configRequestParams.put("gdpr_cmp_version", IabGdprFacade.getTcfPolicyVersion(context));
        configRequestParams.put("gdpr", IabGdprFacade.getSubjectToGdpr(context));
        configRequestParams.put("gdpr_consent_string", IabGdprFacade.getConsentString(context));
        configRequestParams.put("ccpa_privacy_string", IabCcpaFacade.getPrivacyString(context));
        configRequestParams.put("app_identifier", DeviceInfo.getPackageName());
        configRequestParams.put("app_version", DeviceInfo.getAppVersionCode());

        /*
         * Send request to get config values and process the response.
         */

        HttpTask httpTask = new HttpTask(
            Config.getConfigServerUrl(),
            HttpTask.RequestMethod.POST,
            null,
            configRequestParams
        );
        // run starts the request and waitForResult blocks this thread until it finishes. The task
        // is destroyed only after the result has been taken.
        httpTask.run();
        TaskResult result = httpTask.waitForResult();
        httpTask.destroy();
        if (result.isOk()) {
            JSONObject configResponseJson;
            try {
                // The response body is expected as a String. A cast or JSON error falls to the
                // catch below and leaves the flag false.
                configResponseJson = new JSONObject((String) result.getValue());
                Config.parse(configResponseJson);

                Vlog.h(LOG_TAG, "Config request params=" + configRequestParams);
                Vlog.h(LOG_TAG, "Config response=" + result.getValue());

                // The flag is not set here, so a running retry timer keeps fetching and may pick
                // up a later response that re-enables the SDK.
                if (Config.getSdkDisabled()) {
                    Vlog.i(LOG_TAG, "SDK disabled.  Will not continue to adapter adapter initialization");
                    return;
                }

                // AdRequestThrottler.init runs on the success, exception and failed-request paths
                // alike, so it may be called once per attempt.
                AdRequestThrottler.init();

                if (!omInitialized.getAndSet(true)) {
                    OmFacade.initOmSdk(context);
                }
                initMediatedSdks(context, configResponseJson);
                // The flag is set last, so any exception above causes a retry on the next timer
                // run.
                adaptersInitialized.set(true);
            }
            catch (Exception e) {
                Vlog.w(LOG_TAG, "Exception parsing config values from server: " + e.toString());
                AdRequestThrottler.init();
                return;
            }
        }
        else {
            // Only init creates the retry timer and schedules this retry. A failure inside a timer
            // run simply waits for the next period.
            Vlog.i(LOG_TAG, "Failed to get config from server.  Will retry in " + initRetryInterval + " millis");
            AdRequestThrottler.init();
        }
    }

    /**
     * Check if config values were fetched and mediated SDK initialization was started.
     * @return true if adapters were initialized, otherwise false
     */
    public static boolean getAdaptersInitialized() {
        return adaptersInitialized.get();
    }

    /**
     * Get an ordered list of Valvonex and supported Sdk versions separated by semicolons.
     */
    public static String getSdkVersions() {
        // The order is fixed by the table below, and classes that are absent are skipped. With
        // only AdMob present and returning "1.0", the result is "valvonex:2.1.4;admob:1.0".
        StringBuilder sb = new StringBuilder("valvonex:" + ValvonexSdk.VERSION);

        // Columns are the display name used in logs, the prefix written into the result and the
        // class loaded by reflection. Row order fixes the order of the result.
        String[][] customEventsInfo = {
            { "AdMob",            "admob",            "com.valvonex.sdk.customevent.AdMobCustomEvent" },
            { "IronSource",       "ironsource",       "com.valvonex.sdk.customevent.IronSourceCustomEvent" },
            { "FyberFairBid",     "fyberfairbid",     "com.valvonex.sdk.customevent.FyberFairBidCustomEvent" },
            { "FyberMarketplace", "fybermarketplace", "com.valvonex.sdk.customevent.FyberMarketplaceCustomEvent" },
            { "AppLovin",         "applovin",         "com.valvonex.sdk.customevent.AppLovinCustomEvent" },
            { "Tapjoy",           "tapjoy",           "com.valvonex.sdk.customevent.TapjoyCustomEvent" },
            { "Smaato",           "smaato",           "com.valvonex.sdk.customevent.SmaatoCustomEvent" },
            { "Vungle",           "vungle",           "com.valvonex.sdk.customevent.VungleCustomEvent" }
        };

        for (String[] customEventInfo : customEventsInfo) {
            String sdkDisplayName = customEventInfo[0];
            String valvonexVersionPrefix = customEventInfo[1];
            String customEventClassName = customEventInfo[2];

            String sdkVersion = null;
            try {
                Class<?> customEventClass = Class.forName(customEventClassName);
                // getVersion must be a static method with no arguments. A non-String return throws
                // ClassCastException, which the generic catch logs.
                sdkVersion = (String) customEventClass.getMethod("getVersion").invoke(null);
            }
            catch (ClassNotFoundException e) {
                Vlog.v(LOG_TAG, sdkDisplayName + " custom event class not present.  Will not append version number in request.");
            }
            catch (NoSuchMethodException e) {
                Vlog.w(LOG_TAG, "getVersion() not implemented in " + sdkDisplayName + " custom event.  Will not append version number in request.");
            }
            catch (Exception e) {
                Vlog.w(LOG_TAG, "Unable to determine " + sdkDisplayName + " SDK version: " + e.toString());
            }
            // A null or empty version is not appended, so an absent class leaves no trace in the
            // string.
            if (!TextUtils.isEmpty(sdkVersion)) {
                sb.append(";").append(valvonexVersionPrefix).append(":").append(sdkVersion);
            }
        }

        return sb.toString();
    }
}
