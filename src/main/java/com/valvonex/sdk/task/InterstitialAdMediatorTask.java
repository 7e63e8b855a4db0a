/*
 * Tries each custom event config in list order until one loads an interstitial ad, and reports
 * that event as the task result. A config is tried only when it names an ad engine or the SDK
 * reports its adapters initialized. An instance from CustomEventFactory is reserved through
 * CustomEventReservationManager, then a nested BackgroundTask calls loadInterstitialAd and turns
 * the listener callbacks into a TaskResult under that config's load timeout. A loaded event is
 * returned with every config tried so far, a failed one is destroyed and unreserved before moving
 * on, and an exhausted list ends with NO_FILL.
 */
package com.valvonex.sdk.task;

import android.content.Context;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventFactory;
import com.valvonex.sdk.customevent.CustomEventInterstitial;
import com.valvonex.sdk.customevent.CustomEventLoadListener;
import com.valvonex.sdk.customevent.CustomEventReservationManager;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.TrackingEventUtil;
import com.valvonex.sdk.util.Vlog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AdMediatorTask is responsible for getting a custom event instance and loading it with the ad.
 */
public class InterstitialAdMediatorTask extends BackgroundTask<AdMediationTaskResultValue> {
    private static final String LOG_TAG = "InterstitialAdMediatorTask";

    private Context context;
    private String requestId;
    /**
     * The constructor replaces this initial list with the caller's list as given; an empty list
     * goes straight to the NO_FILL result.
     */
    private List<CustomEventConfig> customEventConfigList = new ArrayList<>();
    /**
     * The same map is reused for every load attempt and is written into by each one, so values
     * added here are visible to the caller's map too.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    public InterstitialAdMediatorTask(Context context, String requestId,
                                      List<CustomEventConfig> customEventConfigList,
                                      Map<String, Object> localExtras) {
        super(LOG_TAG);
        this.context = context;
        this.requestId = requestId;
        this.customEventConfigList = customEventConfigList;
        this.localExtras = localExtras;
        // This limit bounds the whole mediation, while each single load attempt gets its own limit
        // from its config further down.
        withTimeout(Config.getMediateAdTimeout());
    }

    @Override
    protected void doWork() throws TaskFailureException {

        // Example: if the first config is skipped because adapters are not initialized and the
        // second loads, the result carries both configs.
        List<CustomEventConfig> attemptedTargets = new ArrayList<>();
        for (final CustomEventConfig customEventConfig : customEventConfigList) {
            // Recorded before the adapter check, so configs skipped by that check or by later
            // checks still count as attempted.
            attemptedTargets.add(customEventConfig);

            // Check to make sure mediation adapters have been initialized, if not, then go to next ad on the list

            if (customEventConfig.getAdEngine() != null || ValvonexSdk.getAdaptersInitialized()) {
                // Reached when the config names an ad engine or the SDK reports adapters
                // initialized; otherwise the else branch only logs and the loop moves on.
                CustomEventInterstitial customEvent = null;
                try {
                    customEvent = CustomEventFactory
                            .getCustomEventInterstitial(customEventConfig);

                    // A null instance is skipped before reserving, so there is nothing to release
                    // for it.
                    if (customEvent == null) {
                        Vlog.w(LOG_TAG, "Cannot load ad because custom event did not return an instance.  Trying next ad.");
                        continue;
                    }

                    Vlog.v(LOG_TAG, "Found custom event class " + customEvent.getClass().getName());

                    // When reserve returns false the instance is skipped without being destroyed
                    // or unreserved.
                    if (!CustomEventReservationManager.reserve(customEvent)) {
                        Vlog.d(LOG_TAG, "Custom event already reserved.  Trying next ad.");
                        continue;
                    }

                    Vlog.v(LOG_TAG, "Reserved custom event for " + requestId + " in preparation to load custom event");

                    // An anonymous class can only capture an effectively final variable, and
                    // customEvent is reassigned later in this loop, so this copy is captured
                    // instead.
                    final CustomEventInterstitial loadingCustomEvent = customEvent;
                    BackgroundTask<Void> customEventLoaderTask = new BackgroundTask<Void>(LOG_TAG + "_customEventLoaderTask") {

                        @Override
                        protected void doWork() throws TaskFailureException {
                            // Inside this anonymous listener, setResult resolves to the nearest
                            // enclosing BackgroundTask, the loader task, so either callback
                            // completes that task's result for waitForResult below.
                            CustomEventLoadListener customEventLoadListener = new CustomEventLoadListener() {

                                @Override
                                public void onAdLoaded() {
                                    Vlog.v(LOG_TAG, "Custom event onAdLoaded() called");
                                    TaskResult<Void> taskResult = TaskResult.ok(null);
                                    setResult(taskResult);
                                }

                                @Override
                                public void onAdFailedToLoad(Reason reason) {
                                    Vlog.v(LOG_TAG, "Custom event onAdFailedToLoad() called with reason: " + reason);
                                    TaskResult<Void> taskResult = TaskResult.failed(reason,
                                            "Custom event failed to load ad");
                                    setResult(taskResult);
                                }

                            };

                            // Written into the shared map on every attempt, before
                            // loadInterstitialAd receives it as localExtras.
                            localExtras.put("valvonexRequestId", requestId);
                            // Overwritten on each attempt, so the map always holds the timeout of
                            // the config currently loading.
                            localExtras.put("valvonexLoadCustomEventTimeout", customEventConfig.getLoadCustomEventTimeout());

                            // The requested tracking fires before the load call, so it is sent
                            // even when loadInterstitialAd throws.
                            TrackingEventUtil.fireTrackingEvent(customEventConfig.getAdRequestedTrackingUrlList());

                            // Call custom event instance loadAd()
                            try {
                                loadingCustomEvent.loadInterstitialAd(context, customEventLoadListener, customEventConfig.getData(),
                                        localExtras, customEventConfig.getRequestToken());
                            } catch (Exception e) {
                                // If an exception is thrown by the custom event, set failed task result because onAdLoaded()
                                // or onAdFailedToLoad() will not be called.
                                setResult(TaskResult.<Void>failed(Reason.CUSTOM_EVENT_ERROR,
                                        "Exception calling loadAd() on custom event: " + e.toString()));
                            }
                        }
                    };

                    // The per-config timeout must be set before run so it applies to this attempt;
                    // the loader is destroyed only after its result has been read.
                    customEventLoaderTask.withTimeout(customEventConfig.getLoadCustomEventTimeout());
                    customEventLoaderTask.run();
                    TaskResult<Void> taskResult = customEventLoaderTask.waitForResult();
                    customEventLoaderTask.destroy();

                    // An event that loads after this mediation ended (timed out or canceled) is destroyed
                    // and released below like a failed one.
                    if (taskResult.isOk() && !hasResult()) {
                        // Only the config whose event is accepted fires its received tracking
                        // URLs.
                        TrackingEventUtil.fireTrackingEvent(customEventConfig.getAdReceivedTrackingUrlList());
                        setResult(TaskResult.<AdMediationTaskResultValue>ok(new AdMediationTaskResultValue(customEvent,
                                customEventConfig, attemptedTargets)));
                        // Returning skips the NO_FILL result after the loop, and the accepted
                        // event is left reserved.
                        return;
                    } else {
                        Vlog.v(LOG_TAG, "Destroying custom event for " + requestId + " because it failed to load");
                        if (customEvent != null) {
                            customEvent.destroy();
                        }

                        Vlog.v(LOG_TAG, "Unreserving custom event for " + requestId + " because it failed to load");
                        CustomEventReservationManager.unreserve(customEvent);
                        // Released: the generic catch below has nothing left to unreserve.
                        customEvent = null;
                        // This exception is caught by the generic catch at the bottom of the try,
                        // which logs it and lets the loop go on to the next config, so one failed
                        // load does not end the mediation.
                        throw new TaskFailureException(taskResult.getReason(), taskResult.getMessage());
                    }

                } catch (ClassNotFoundException e) {
                    // These specific catches only log and continue; none of them destroys or
                    // unreserves anything.
                    Vlog.w(LOG_TAG, "Cannot load ad because custom event class " + customEventConfig.getClassName()
                            + " cannot be found.  Trying next ad.");
                } catch (NoSuchMethodException e) {
                    Vlog.w(LOG_TAG, "Cannot load ad because custom event does not implement getInstance()."
                            + "  Trying next ad.");
                } catch (InvocationTargetException e) {
                    Vlog.w(LOG_TAG, "Cannot load ad because getInstance() in custom event " +
                            "threw exception.  Trying next ad.");
                } catch (IllegalAccessException e) {
                    Vlog.w(LOG_TAG, "Cannot load ad because getInstance() threw IllegalAccessException.  Trying next ad.");
                } catch (ClassCastException e) {
                    Vlog.w(LOG_TAG, "Cannot load ad because custom event claas does not implement CustomEventInterstitial."
                            + "  Trying next ad.");
                } catch (Exception e) {
                    // Also receives the TaskFailureException thrown on a failed or late load
                    // above.
                    Vlog.w(LOG_TAG, "Cannot load ad because an exception occurred: " + e.toString() + ".  Trying next ad.");
                    CustomEventReservationManager.unreserve(customEvent);
                }
            } else {
                // The config is skipped without any factory call, reservation or tracking.
                Vlog.d(LOG_TAG, "Cannot load mediated ad because adapters have not been initialized."
                        + "  Trying next ad.");
            }
        }

        // If we got here, then all of the ads in customEventConfigList were not able to load
        setResult(TaskResult.<AdMediationTaskResultValue>failed(Reason.NO_FILL,
                "None of the ads in ad list was able to load"));
    }

    @Override
    public void doDestroy() {
        // Only the list and context are cleared; requestId and localExtras keep their references.
        customEventConfigList = null;
        context = null;
    }
}
