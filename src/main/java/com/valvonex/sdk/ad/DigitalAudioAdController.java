/*
 * Drives one digital audio ad through load, start and destroy. loadAd runs a background task that
 * checks the throttler, fetches ad configs for the zone, stamps each with an expiry, and runs
 * mediation to pick one custom event. The task's listener then stores that event and reports
 * loaded or failed. startAd runs a second background task that asks the stored custom event to
 * play into the ValvonexDigitalAudio, and the show listener settles that task. AdLifeCycle
 * transitions can throw AdLifeCycleException, which the controller turns into failure events or
 * warnings. The shared lock guards the custom event and the start task across threads.
 */
package com.valvonex.sdk.ad;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexDigitalAudio;
import com.valvonex.sdk.ValvonexDigitalAudioListener;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventDigitalAudio;
import com.valvonex.sdk.customevent.CustomEventReservationManager;
import com.valvonex.sdk.customevent.CustomEventShowListener;
import com.valvonex.sdk.exception.AdLifeCycleException;
import com.valvonex.sdk.exception.ValvonexException;
import com.valvonex.sdk.task.AdFetcherTask;
import com.valvonex.sdk.task.AdFetcherTaskResultValue;
import com.valvonex.sdk.task.AdMediationTaskResultValue;
import com.valvonex.sdk.task.BackgroundTask;
import com.valvonex.sdk.task.DigitalAudioAdMediatorTask;
import com.valvonex.sdk.task.TaskFailureException;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;
import com.valvonex.sdk.util.AdRequestThrottler;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.TrackingEventUtil;
import com.valvonex.sdk.util.Vlog;

import java.util.List;
import java.util.Map;

/**
 * Loads and starts a digital audio ad for a ValvonexDigitalAudio, as InterstitialAdController does
 * for an interstitial: fetch, mediation, then the custom event plays into the audio view.
 */
public class DigitalAudioAdController {

    private static final String LOG_TAG = "DigitalAudioAdController";

    /**
     * Set to null by destroy; loadAd and startAd read it from background tasks.
     */
    private ValvonexDigitalAudio valvonexDigitalAudio;
    private final String requestId;
    /**
     * Each transition call can throw AdLifeCycleException. The controller catches it and reports a
     * failure or logs a warning.
     */
    private final AdLifeCycle adLifeCycle = new AdLifeCycle();
    /**
     * Guards customEvent and startAdTask between startAd, the show callbacks, the start task's
     * work and destroy.
     */
    private final Object lock = new Object();
    private CustomEventDigitalAudio customEvent = null;
    /**
     * Set from the mediation result; a successful start reads its ad-used tracking URLs.
     */
    private CustomEventConfig customEventConfig = null;
    private BackgroundTask<Void> startAdTask = null;
    private DigitalAudioAdMediatorTask adMediatorTask = null;
    private ValvonexDigitalAudioListener adListener = null;

    public DigitalAudioAdController(ValvonexDigitalAudio valvonexDigitalAudio, String requestId) {
        this.valvonexDigitalAudio = valvonexDigitalAudio;
        this.requestId = requestId;
    }

    public void setAdListener(ValvonexDigitalAudioListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final int zoneId, final Map<String, Object> localExtras) {
        final BackgroundTask<CustomEventDigitalAudio> backgroundTask =
                new BackgroundTask<CustomEventDigitalAudio>("DigitalAudioAdController_loadAd") {
            @Override
            protected void doWork() throws ValvonexException {
                // Recorded before the throttle check, so a throttled request still counts as a
                // load attempt.
                adLifeCycle.loadAttempted();

                if (!AdRequestThrottler.canProceed()) {
                    throw new TaskFailureException(Reason.THROTTLED, "Request failed due to throttling");
                }

                final List<CustomEventConfig> adConfigList = fetchAd(zoneId);
                // Every candidate gets the same expiry, now plus the max cache time. For example,
                // with a cache time of 3,600,000 ms, a load at time T gives each config the expiry
                // T + 3,600,000.
                for (CustomEventConfig adConfig : adConfigList) {
                    adConfig.setExpirationTime(System.currentTimeMillis() + Config.getMaxAdCacheTime());
                }

                // Kept in a field so the failure branch of the listener can also destroy it if the
                // task ends while mediation is still waiting.
                adMediatorTask = new DigitalAudioAdMediatorTask(valvonexDigitalAudio.getContext(), requestId,
                        adConfigList, localExtras);
                adMediatorTask.run();
                // Blocks this background thread until mediation produces a result.
                final TaskResult<AdMediationTaskResultValue> result = adMediatorTask.waitForResult();
                adMediatorTask.destroy();
                // A failed mediation result is rethrown so its reason reaches the task listener.
                if (!result.isOk()) {
                    throw new TaskFailureException(result);
                }

                // The config is stored before setResult, so it is already set when the listener
                // later reads it.
                customEventConfig = result.getValue().getCustomEventConfig();
                setResult(TaskResult.ok((CustomEventDigitalAudio) result.getValue().getCustomEvent()));
            }
        };

        // One load timeout bounds the whole sequence of throttle check, fetch and mediation.
        backgroundTask.withTimeout(Config.getLoadAdTimeout())
                .withListener(new TaskListener<CustomEventDigitalAudio>() {
                    @Override
                    public void onTaskResult(TaskResult<CustomEventDigitalAudio> result) {
                        backgroundTask.destroy();

                        if (result.isOk()) {
                            try {
                                customEvent = result.getValue();
                                // loaded() runs before the loaded event, so if the lifecycle
                                // refuses it, the listener never hears loaded. The catch releases
                                // and destroys the chosen event and reports a load failure with
                                // the lifecycle's reason instead.
                                adLifeCycle.loaded();
                                SdkEventHandler.adLoaded(adListener, valvonexDigitalAudio);
                            } catch (AdLifeCycleException e) {
                                CustomEventReservationManager.unreserve(customEvent);
                                if (customEvent != null) {
                                    customEvent.destroy();
                                    customEvent = null;
                                }
                                Vlog.w(LOG_TAG, "Cannot fire ad loaded event: " + e.getMessage());
                                SdkEventHandler.adFailedToLoad(adListener, valvonexDigitalAudio, e.getReason());
                            }
                        } else {
                            try {
                                // The load failure is still reported even when the lifecycle
                                // refuses the failed state.
                                adLifeCycle.failed();
                            } catch (AdLifeCycleException e) {
                                Vlog.w(LOG_TAG, "Ad controller cannot go into failed state");
                            }
                            if (adMediatorTask != null) {
                                adMediatorTask.destroy();
                                adMediatorTask = null;
                            }
                            SdkEventHandler.adFailedToLoad(adListener, valvonexDigitalAudio, result.getReason());
                        }
                    }
                })
                .run();
    }

    public void startAd() {
        // The setup runs under the lock, and so does the task's work and each show callback. A
        // callback therefore cannot touch startAdTask before it is assigned.
        synchronized (lock) {
            // This listener settles startAdTask: onAdShown completes it ok, and onAdFailedToShow
            // fails it with the given reason. The null checks cover destroy having cleared the
            // task.
            final CustomEventShowListener customEventShowListener = new CustomEventShowListener() {
                @Override
                public void onAdShown() {
                    synchronized (lock) {
                        if (startAdTask != null) {
                            startAdTask.setResult(TaskResult.<Void>ok(null));
                        }
                    }
                }

                @Override
                public void onAdFailedToShow(Reason reason) {
                    synchronized (lock) {
                        if (startAdTask != null) {
                            startAdTask.setResult(TaskResult.<Void>failed(reason, "Custom event failed to start ad"));
                        }
                    }
                }

                @Override
                public void onAdClicked() {
                    SdkEventHandler.adClicked(adListener, valvonexDigitalAudio);
                }

                // Expand and collapse are ignored for audio ads.
                @Override
                public void onAdExpanded() {
                }

                @Override
                public void onAdCollapsed() {
                }

                // The custom event's video start and completion are reported to the app as audio
                // start and completion.
                @Override
                public void onAdVideoStarted() {
                    SdkEventHandler.adAudioStarted(adListener, valvonexDigitalAudio);
                }

                @Override
                public void onAdVideoCompleted() {
                    SdkEventHandler.adAudioCompleted(adListener, valvonexDigitalAudio);
                }

                @Override
                public void onAdDismissed() {
                    // Dismiss is reported only if the lifecycle accepts it; otherwise it is logged
                    // and dropped.
                    try {
                        adLifeCycle.dismissed();
                        SdkEventHandler.adDismissed(adListener, valvonexDigitalAudio);
                    } catch (AdLifeCycleException e) {
                        Vlog.w(LOG_TAG, "Cannot fire ad dismissed event because ad is already destroyed.");
                    }
                }
            };

            startAdTask = new BackgroundTask<Void>("DigitalAudioAdController_startAdTask") {
                @Override
                protected void doWork() throws ValvonexException {
                    // The show attempt is recorded before the destroyed check below.
                    adLifeCycle.showAttempted();
                    synchronized (lock) {
                        // destroy sets customEvent to null, so a start after destroy fails with
                        // INVALID_STATE.
                        if (customEvent == null) {
                            throw new TaskFailureException(Reason.INVALID_STATE,
                                    "Cannot start ad because it is already destroyed");
                        }
                        // Any exception from the custom event becomes a CUSTOM_EVENT_ERROR failure
                        // carrying the exception's text.
                        try {
                            customEvent.startDigitalAudioAd(valvonexDigitalAudio, customEventShowListener);
                        } catch (Exception e) {
                            throw new TaskFailureException(Reason.CUSTOM_EVENT_ERROR,
                                    "Exception calling startAd() on custom event: " + e);
                        }
                    }
                }
            };

            startAdTask.withListener(new TaskListener() {
                @Override
                public void onTaskResult(TaskResult result) {
                    if (startAdTask != null) {
                        startAdTask.destroy();
                    }
                    try {
                        // showing() is entered for both outcomes; on failure the lifecycle then
                        // moves on to failed.
                        adLifeCycle.showing();
                        if (result.isOk()) {
                            // Tracking URLs fire only on a successful start, before the listener
                            // is told of it.
                            TrackingEventUtil.fireTrackingEvent(customEventConfig.getAdUsedTrackingUrlList());
                            SdkEventHandler.adStarted(adListener, valvonexDigitalAudio);
                        } else {
                            adLifeCycle.failed();
                            SdkEventHandler.adFailedToStart(adListener, valvonexDigitalAudio, result.getReason());
                        }
                    } catch (AdLifeCycleException e) {
                        // A lifecycle refusal here still reaches the listener as a start failure,
                        // with the exception's reason.
                        Vlog.w(LOG_TAG, "Cannot start ad: " + e.getMessage());
                        SdkEventHandler.adFailedToStart(adListener, valvonexDigitalAudio, e.getReason());
                    }
                }
            });
            // Bounds how long the task waits for the show listener to settle it.
            startAdTask.withTimeout(Config.getShowAdTimeout());
            startAdTask.run();
        }
    }

    public void destroy() {
        synchronized (lock) {
            // Marked destroyed first; the dismiss handler's warning treats a refused dismiss as an
            // already destroyed ad.
            adLifeCycle.destroyed();
            if (customEvent != null) {
                // Errors from unreserve or destroy are logged and swallowed, so the rest of the
                // teardown still runs.
                try {
                    CustomEventReservationManager.unreserve(customEvent);
                    customEvent.destroy();
                } catch (Exception e) {
                    Vlog.w(LOG_TAG, "Exception calling destroy() on custom event: " + e);
                }
                customEvent = null;
            }
            // Clearing startAdTask makes late show callbacks skip setResult.
            startAdTask = null;
            valvonexDigitalAudio = null;
        }
    }

    /**
     * Runs the fetch and blocks for its result. A failed fetch is rethrown with its reason;
     * otherwise the config list is returned for mediation.
     */
    private List<CustomEventConfig> fetchAd(final int zoneId) throws TaskFailureException {
        final AdFetcherTask adFetcherTask = new AdFetcherTask(valvonexDigitalAudio.getContext(),
                AdType.DIGITAL_AUDIO, zoneId, false);
        adFetcherTask.run();
        final TaskResult<AdFetcherTaskResultValue> result = adFetcherTask.waitForResult();
        adFetcherTask.destroy();
        if (!result.isOk()) {
            throw new TaskFailureException(result);
        }
        return result.getValue().getCustomEventConfigList();
    }
}
