/*
 * Tries ad configs in order until one banner loads. For each config it gets an instance from
 * CustomEventFactory, reserves it, and runs a nested BackgroundTask that calls loadBannerAd() and
 * turns the listener callbacks into a result, then blocks on that result. The first load that
 * succeeds while this task still has no result becomes the ok result, with the event left reserved
 * for the caller. A failed or timed-out load destroys and unreserves its event before the next
 * config is tried, and running out of configs ends in NO_FILL.
 */
package com.valvonex.sdk.task;

import android.content.Context;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.customevent.CustomEventBanner;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventFactory;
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

public class BannerAdMediatorTask extends BackgroundTask<AdMediationTaskResultValue> {

    private static final String LOG_TAG = "BannerAdMediatorTask";

    private Context context;
    private String requestId;
    private List<CustomEventConfig> customEventConfigList = new ArrayList<>();
    private Map<String, Object> localExtras = new HashMap<>();

    /**
     * Constructor for passing requestId
     */
    public BannerAdMediatorTask(Context context, String requestId,
                                List<CustomEventConfig> customEventConfigList,
                                Map<String, Object> localExtras) {
        super("BannerAdMediatorTask");
        this.context = context;
        this.requestId = requestId;
        this.customEventConfigList = customEventConfigList;
        this.localExtras = localExtras;
        // When this overall timer fires, callers waiting on this task get TIMED_OUT while the loop
        // keeps running on its own thread.
        withTimeout(Config.getMediateAdTimeout());
    }

    @Override
    protected void doWork() throws TaskFailureException {
        List<CustomEventConfig> attemptedCustomEventConfigs = new ArrayList<>();

        for (final CustomEventConfig customEventConfig: customEventConfigList) {
            // Added before any check, so skipped configs appear in the attempted list too.
            attemptedCustomEventConfigs.add(customEventConfig);

            // A config without an AdEngine is a mediated one and needs the adapters to be
            // initialized; it is skipped, not failed.
            if (customEventConfig.getAdEngine() == null && !ValvonexSdk.getAdaptersInitialized()) {
                Vlog.d(LOG_TAG, "Cannot load mediated ad because adapters " +
                        "have not been initialized.  Trying next ad.");
                continue;
            }

            CustomEventBanner customEvent = null;
            try {
                customEvent = CustomEventFactory.getCustomEventBanner(customEventConfig);

                if (customEvent == null) {
                    Vlog.w(LOG_TAG, "Cannot load ad because custom event did not return " +
                            "an instance.  Trying next ad.");
                    continue;
                }

                Vlog.v(LOG_TAG, "Found custom event class " + customEvent.getClass().getName());

                // A false return means the instance is already held elsewhere; it is skipped
                // without being destroyed, since this task does not own it.
                if (!CustomEventReservationManager.reserve(customEvent)) {
                    Vlog.d(LOG_TAG, "Custom event already reserved.  Trying next ad.");
                    continue;
                }

                Vlog.v(LOG_TAG, "Reserved custom event for " + requestId +
                        " in preparation to load custom event");

                // A final copy is needed for the anonymous class, because customEvent itself is
                // reassigned to null on the failure path.
                final CustomEventBanner finalCustomEvent = customEvent;
                Task<Void> customEventLoaderTask = new BackgroundTask<Void>(
                        "BannerAdMediatorTask_customEventLoaderTask") {

                    private CustomEventLoadListener customEventLoadListener = null;

                    @Override
                    protected void doWork() throws TaskFailureException {
                        // The listener's setResult() calls go to this nested task, so the first
                        // callback wins and any later callback for the same load is ignored.
                        customEventLoadListener = new CustomEventLoadListener() {

                            @Override
                            public void onAdLoaded() {
                                Vlog.v(LOG_TAG, "Custom event onAdLoaded() called");
                                TaskResult<Void> customEventTaskResult =
                                        TaskResult.ok(null);
                                setResult(customEventTaskResult);
                            }

                            @Override
                            public void onAdFailedToLoad(Reason reason) {
                                Vlog.v(LOG_TAG, "Custom event onAdFailedToLoad() called with " +
                                        "reason: " + reason);
                                TaskResult<Void> customEventTaskResult =
                                        TaskResult.failed(reason,
                                                "Custom event failed to load ad");
                                setResult(customEventTaskResult);
                            }
                        };

                        // The caller's map is filled in place, so each attempt overwrites these
                        // keys with the current config's size and timeout.
                        localExtras.put("valvonexRequestId", requestId);
                        localExtras.put(
                                "valvonexAdWidth",
                                customEventConfig.getAdWidth());
                        localExtras.put(
                                "valvonexAdHeight",
                                customEventConfig.getAdHeight());
                        localExtras.put(
                                "valvonexLoadCustomEventTimeout",
                                customEventConfig.getLoadCustomEventTimeout());

                        // Requested trackers fire for every config that reaches this point,
                        // whether or not it later loads.
                        TrackingEventUtil.fireTrackingEvent(
                                customEventConfig.getAdRequestedTrackingUrlList());

                        try {
                            finalCustomEvent.loadBannerAd(
                                    context,
                                    customEventLoadListener,
                                    customEventConfig.getData(),
                                    localExtras,
                                    customEventConfig.getRequestToken()
                            );
                        }
                        catch (Exception e) {
                            // A synchronous throw from the adapter becomes CUSTOM_EVENT_ERROR
                            // unless a callback has already set a result.
                            setResult(TaskResult.failed(
                                    Reason.CUSTOM_EVENT_ERROR,
                                    "Exception calling loadAd() on custom event: " + e.toString()
                            ));
                        }
                    }

                    @Override
                    protected void doDestroy() {
                        super.doDestroy();
                        // Drops the listener when destroy() runs right after the wait below.
                        customEventLoadListener = null;
                    }
                };
                // Each attempt is limited by its own config's load timeout (6000 ms when the
                // server gave none); a timeout here takes the failure path.
                customEventLoaderTask.withTimeout(customEventConfig.getLoadCustomEventTimeout());
                customEventLoaderTask.run();
                TaskResult<Void> customEventTaskResult = customEventLoaderTask.waitForResult();
                customEventLoaderTask.destroy();
                // An event that loads after this mediation ended (timed out or canceled) is destroyed
                // and released below like a failed one.
                if (customEventTaskResult.isOk() && !hasResult()) {
                    // The winning event is neither destroyed nor unreserved; ownership passes to
                    // whoever reads this result.
                    setResult(TaskResult.ok(new AdMediationTaskResultValue(
                            customEvent, customEventConfig, attemptedCustomEventConfigs)));
                    return;
                }

                Vlog.v(LOG_TAG, "Destroying custom event for " + requestId +
                        " because it failed to load");
                if (customEvent != null) {
                    customEvent.destroy();
                }

                Vlog.v(LOG_TAG, "Unreserving custom event for " + requestId +
                        " because it failed to load");
                CustomEventReservationManager.unreserve(customEvent);
                // Released: the catch below has nothing left to unreserve.
                customEvent = null;

                // The thrown failure is caught by the general catch below, which logs it and moves
                // on to the next config.
                throw new TaskFailureException(
                        customEventTaskResult.getReason(),
                        customEventTaskResult.getMessage()
                );
            }
            catch (ClassNotFoundException e) {
                // Reflection failures happen inside the factory before any reservation, so there
                // is nothing to release.
                Vlog.w(LOG_TAG, "Cannot load ad because custom event class " +
                        customEventConfig.getClassName() + " cannot be found.  Trying next ad.");
            }
            catch (NoSuchMethodException e) {
                Vlog.w(LOG_TAG, "Cannot load ad because custom event does not implement " +
                        "getInstance().  Trying next ad.");
            }
            catch (InvocationTargetException e) {
                Vlog.w(LOG_TAG, "Cannot load ad because getInstance() in custom event threw " +
                        "exception.  Trying next ad.");
            }
            catch (IllegalAccessException e) {
                Vlog.w(LOG_TAG, "Cannot load ad because getInstance() threw " +
                        "IllegalAccessException.  Trying next ad.");
            }
            catch (ClassCastException e) {
                Vlog.w(LOG_TAG, "Cannot load ad because custom event claas does not implement " +
                        "CustomEventBanner.  Trying next ad.");
            }
            catch (Exception e) {
                Vlog.w(LOG_TAG, "Cannot load ad because an exception occurred: " +
                        e.toString() + ".  Trying next ad.");
                // Also handles a throw after reservation, releasing the event here; on the
                // load-failure path customEvent is already null.
                CustomEventReservationManager.unreserve(customEvent);
            }
        }

        // Reached only when no config loaded; it is ignored if a timeout or cancel already set the
        // result.
        setResult(TaskResult.failed(
                Reason.NO_FILL,
                "None of the ads in ad list was able to load"
        ));
    }

    @Override
    public void doDestroy() {
        // Clears the references held for the loop once destroy() runs.
        context = null;
        customEventConfigList = null;
    }
}
