/*
 * Loads and shows one interstitial ad for a zone by running background tasks. loadAd's worker
 * rejects a repeated zone/token pair through a static token set and checks the throttler. It then
 * takes a cached house ad if one exists, fetches ad configs, mediates among them, and caches a
 * leftover house ad in a static per-zone queue map. The load listener moves AdLifeCycle to loaded
 * or failed and reports through SdkEventHandler. showAd needs the custom event from a successful
 * load and finishes when that event calls back; destroy and the show callbacks share one lock with
 * it.
 */
package com.valvonex.sdk.ad;

import android.content.Context;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventInterstitial;
import com.valvonex.sdk.customevent.CustomEventReservationManager;
import com.valvonex.sdk.customevent.CustomEventShowListener;
import com.valvonex.sdk.exception.AdLifeCycleException;
import com.valvonex.sdk.exception.ValvonexException;
import com.valvonex.sdk.model.RequestToken;
import com.valvonex.sdk.task.AdFetcherTask;
import com.valvonex.sdk.task.AdFetcherTaskResultValue;
import com.valvonex.sdk.task.AdMediationTaskResultValue;
import com.valvonex.sdk.task.BackgroundTask;
import com.valvonex.sdk.task.InterstitialAdMediatorTask;
import com.valvonex.sdk.task.TaskFailureException;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;
import com.valvonex.sdk.util.AdRequestThrottler;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.FixedSizeQueue;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.TrackingEventUtil;
import com.valvonex.sdk.util.Vlog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * customEvent, showAdTask and the listener fields belong to one instance, while the token set and
 * ad cache are static and shared by every instance in the process.
 */
public class InterstitialAdController {

    private static final String LOG_TAG = "InterstitialAdController";

    /**
     * Zone/token pairs from earlier loads; meeting the same pair again before it expires counts as
     * a circular request. Access synchronizes on the set itself.
     */
    private static final Set<RequestToken> requestTokenSet = new HashSet<>();
    /**
     * Per-zone queues of unused house ad configs shared by all controllers, created lazily with
     * capacity Config.getAdCacheSize(). Access synchronizes on the map.
     */
    private static Map<Integer, FixedSizeQueue<CustomEventConfig>> cachedAdMap = new HashMap<>();

    private Context context;
    private ValvonexInterstitial valvonexInterstitial;
    private String requestId;
    /**
     * Assigned on the load listener's thread; showAd's task and destroy read and clear it under
     * lock.
     */
    private CustomEventInterstitial customEvent = null;
    private AdLifeCycle adLifeCycle;
    private BackgroundTask<Void> showAdTask = null;
    /**
     * Guards customEvent and showAdTask across showAd, its task, the custom event callbacks and
     * destroy.
     */
    private final Object lock = new Object();
    private ValvonexInterstitialListener adListener = null;
    private CustomEventConfig customEventConfig = null;
    /**
     * Kept as a field so the load listener's failure path can destroy it, for instance when the
     * outer load task ends while mediateAd is still waiting.
     */
    private InterstitialAdMediatorTask adMediatorTask = null;

    public InterstitialAdController(Context context, ValvonexInterstitial valvonexInterstitial, String requestId) {
        this.context = context;
        this.valvonexInterstitial = valvonexInterstitial;
        this.requestId = requestId;
        this.adLifeCycle = new AdLifeCycle();
    }

    /**
     * Returns at once; the outcome reaches adListener only through SdkEventHandler once the task
     * finishes or exceeds Config.getLoadAdTimeout().
     */
    public void loadAd(final int zoneId,
                       final Map<String, Object> localExtras,
                       final String requestTokenId) {
        final BackgroundTask<CustomEventInterstitial> backgroundTask = new BackgroundTask<CustomEventInterstitial>("InterstitialAdController_loadAd")
        {
            @Override
            protected void doWork() throws ValvonexException
            {
                // Marked first, so the attempt is recorded even when the token check or the
                // throttler then fails the task.
                adLifeCycle.loadAttempted();

                // Check for circular request
                final RequestToken requestToken = new RequestToken(zoneId, requestTokenId);
                synchronized (requestTokenSet)
                {
                    // Same monitor as the enclosing block, so the nested lock re-enters. Expired
                    // tokens are pruned on every load, before the check, never on a timer.
                    cleanupRequestTokenMap();
                    if (requestTokenSet.contains(requestToken))
                    {
                        throw new TaskFailureException(Reason.CIRCULAR_REQUEST, "Request failed because circular request was detected");
                    }
                    // The token is added before the throttle check and is only removed once it
                    // expires. A retry with the same zone and token id within the load timeout is
                    // rejected as circular, even if the first attempt was throttled.
                    requestTokenSet.add(requestToken);
                }

                if (!AdRequestThrottler.canProceed())
                {
                    throw new TaskFailureException(Reason.THROTTLED, "Request failed due to throttling");
                }

                // This takes the ad out of the cache. If mediation then attempts it, it is gone.
                // If not, or if the fetch fails, it is cached again below.
                final CustomEventConfig cachedAd = getCachedAdForZone(zoneId);

                final List<CustomEventConfig> adConfigList;
                try {
                    // Passing true when a cached ad is in hand asks the fetcher to skip house ads,
                    // because the cached one is added to the list as a fallback.
                    adConfigList = fetchAd(zoneId, (cachedAd != null));
                } catch (TaskFailureException e) {
                    if (cachedAd != null) {
                        cacheUnusedAdForZone(zoneId, Collections.singletonList(cachedAd));
                    }
                    throw e;
                }

                for (CustomEventConfig adConfig : adConfigList)
                {
                    adConfig.setRequestToken(requestToken.getId());
                    // Each fresh config expires at now plus the max cache time. With a 30-minute
                    // setting, a fetch at time T gives T + 1,800,000 ms, and
                    // removeExpiredCachedAds drops the config once that is earlier than the
                    // current time.
                    adConfig.setExpirationTime(System.currentTimeMillis() + Config.getMaxAdCacheTime());
                }

                if (cachedAd != null) {
                    Vlog.v(LOG_TAG, "Appending cached house ad to the end of ad list");
                    // Only the token is refreshed. The cached ad keeps its first expiration time,
                    // so a re-cached ad goes on aging from its original fetch.
                    cachedAd.setRequestToken(requestToken.getId());
                    adConfigList.add(cachedAd);
                }
                // Blocks this worker until mediation ends; a failure throws TaskFailureException,
                // which fails the task and leads to the listener's failure branch.
                final AdMediationTaskResultValue mediationResult = mediateAd(adConfigList, localExtras);

                // Stored before the result is set because showAd's listener later fires this
                // config's ad-used tracking URLs.
                customEventConfig = mediationResult.getCustomEventConfig();

                // Remove configs from adConfigList for which a custom event was instantiated.
                for (final CustomEventConfig adConfig : mediationResult.getAttemptedCustomEventConfigs())
                {
                    // Attempted configs are taken out so that only configs no custom event
                    // consumed remain candidates for the cache.
                    adConfigList.remove(adConfig);
                }

                // Cache an unused ad for this zone for future requests. Only house ads are
                // cached and reused.
                cacheUnusedAdForZone(zoneId, adConfigList);

                // The cast relies on the interstitial mediator returning an interstitial custom
                // event.
                setResult(TaskResult.ok((CustomEventInterstitial) mediationResult.getCustomEvent()));
            }
        };

        TaskListener<CustomEventInterstitial> taskListener = new TaskListener<CustomEventInterstitial>() {
            @Override
            public void onTaskResult(TaskResult<CustomEventInterstitial> result) {
                // The task is destroyed first; the result it delivered is already held in result.
                backgroundTask.destroy();

                if (result.isOk()) {
                    try {
                        customEvent = result.getValue();
                        // If the lifecycle refuses the loaded state, the new event is unreserved
                        // and destroyed. A load failure carrying the lifecycle's reason is then
                        // reported instead of a load.
                        adLifeCycle.loaded();
                        SdkEventHandler.adLoaded(adListener, valvonexInterstitial);
                    } catch (AdLifeCycleException e) {
                        Vlog.v(LOG_TAG, "Unreserving custom event for " + requestId + " because ad controller cannot go into loaded state");
                        CustomEventReservationManager.unreserve(customEvent);
                        if (customEvent != null) {
                            customEvent.destroy();
                            customEvent = null;
                        }
                        Vlog.w(LOG_TAG, "Cannot fire ad loaded event: " + e.getMessage());
                        SdkEventHandler.adFailedToLoad(adListener, valvonexInterstitial, e.getReason());
                    }
                } else {
                    try {
                        // A refused failed state is only logged; cleanup and the failure callback
                        // still run.
                        adLifeCycle.failed();
                    } catch (AdLifeCycleException e) {
                        Vlog.w(LOG_TAG, "Ad controller cannot go into failed state");
                    }

                    if (customEvent != null) {
                        customEvent.destroy();
                        customEvent = null;
                    }

                    // Mediation may still be in progress when the outer task fails, so its task is
                    // destroyed here too.
                    if (adMediatorTask != null) {
                        adMediatorTask.destroy();
                        adMediatorTask = null;
                    }

                    SdkEventHandler.adFailedToLoad(adListener, valvonexInterstitial, result.getReason());
                }
            }
        };

        backgroundTask.withTimeout(Config.getLoadAdTimeout())
                .withListener(taskListener)
                .run();

    }

    /**
     * doWork only starts the custom event's show. The task's result is set later by onAdShown or
     * onAdFailedToShow, so the task stays pending until one of them fires or the timeout is
     * reached.
     */
    public void showAd() {
        // Setup holds lock. doWork and the callbacks also take it, so they never observe
        // showAdTask before it is assigned and started.
        synchronized (lock) {
            final CustomEventShowListener customEventShowListener = new CustomEventShowListener() {
                @Override
                public void onAdDismissed() {
                    Vlog.v(LOG_TAG, "Custom event onAdDismissed() called");
                    try {
                        // A refused dismissed state stops the dismissed event from reaching the
                        // listener.
                        adLifeCycle.dismissed();
                        SdkEventHandler.adDismissed(adListener, valvonexInterstitial);
                    } catch (final AdLifeCycleException e) {
                        Vlog.w(LOG_TAG, "Cannot fire ad dismissed event because ad is already destroyed.");
                    }
                }

                @Override
                public void onAdShown() {
                    Vlog.v(LOG_TAG, "Custom event onAdShown() called");
                    synchronized (lock) {
                        // destroy sets showAdTask to null, so callbacks that arrive after destroy
                        // change nothing.
                        if (showAdTask != null) {
                            showAdTask.setResult(TaskResult.<Void>ok(null));
                        }
                    }
                }

                @Override
                public void onAdFailedToShow(Reason reason) {
                    Vlog.v(LOG_TAG, "Custom event onAdFailedToShow() called with reason: " + reason);
                    synchronized (lock) {
                        if (showAdTask != null) {
                            showAdTask.setResult(TaskResult.<Void>failed(reason, "Custom event failed to show ad"));
                        }
                    }
                }

                @Override
                public void onAdClicked() {
                    Vlog.v(LOG_TAG, "Custom event onAdClicked() called");
                    SdkEventHandler.adClicked(adListener, valvonexInterstitial);
                }

                @Override
                public void onAdExpanded() {
                    Vlog.v(LOG_TAG, "Custom event onAdExpanded() called");
                }

                @Override
                public void onAdCollapsed() {
                    Vlog.v(LOG_TAG, "Custom event onAdExpanded() called");
                }

                @Override
                public void onAdVideoStarted() {
                    Vlog.v(LOG_TAG, "Custom event onAdVideoStarted() called");
                    SdkEventHandler.adVideoStarted(adListener, valvonexInterstitial);
                }

                @Override
                public void onAdVideoCompleted() {
                    Vlog.v(LOG_TAG, "Custom event onAdVideoCompleted() called");
                    SdkEventHandler.adVideoCompleted(adListener, valvonexInterstitial);
                }
            };

            showAdTask = new BackgroundTask<Void>("InterstitialAdController_showAdTask") {
                @Override
                protected void doWork() throws ValvonexException {
                    // Runs outside lock; the null check below then finds the event gone if load
                    // failed or destroy already ran.
                    adLifeCycle.showAttempted();
                    synchronized (lock) {
                        if (customEvent == null) {
                            throw new TaskFailureException(Reason.INVALID_STATE,
                                    "Cannot show ad because it is already destroyed");
                        } else {
                            try {
                                // Any exception from the custom event becomes CUSTOM_EVENT_ERROR.
                                // A successful call sets no result, since only the callbacks do
                                // that.
                                customEvent.showInterstitialAd(customEventShowListener);
                            } catch (Exception e) {
                                throw new TaskFailureException(Reason.CUSTOM_EVENT_ERROR,
                                        "Exception calling showAd() on custom event: " + e.toString());
                            }
                        }
                    }
                }
            };

            // The lifecycle enters showing on both outcomes. On success, tracking fires and
            // adShown follows; on failure, it goes on from showing to failed and adFailedToShow
            // carries the task's reason.
            showAdTask.withListener(new TaskListener() {
                        @Override
                        public void onTaskResult(TaskResult result) {
                            if (showAdTask != null) {
                                showAdTask.destroy();
                            }

                            try {
                                adLifeCycle.showing();
                                if (result.isOk()) {
                                    TrackingEventUtil.fireTrackingEvent(customEventConfig.getAdUsedTrackingUrlList());
                                    SdkEventHandler.adShown(adListener, valvonexInterstitial);
                                } else {
                                    adLifeCycle.failed();
                                    SdkEventHandler.adFailedToShow(adListener, valvonexInterstitial, result.getReason());
                                }
                            } catch (final AdLifeCycleException e) {
                                Vlog.w(LOG_TAG, "Cannot show ad: " + e.getMessage());
                                SdkEventHandler.adFailedToShow(adListener, valvonexInterstitial, e.getReason());
                            }
                        }
                    });

            // Bounds the wait for a callback, since doWork itself never sets a result.
            showAdTask.withTimeout(Config.getShowAdTimeout());
            showAdTask.run();
        }
    }

    /**
     * Each event reads this field when it fires, so a listener set after loadAd started still
     * receives the load outcome.
     */
    public void setAdListener(final ValvonexInterstitialListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The lifecycle is marked destroyed first. Exceptions from unreserving or destroying the
     * custom event are only logged, so the fields below are still cleared.
     */
    public void destroy() {
        synchronized (lock) {
            adLifeCycle.destroyed();

            if (customEvent != null) {
                try {
                    Vlog.v(LOG_TAG, "Unreserving custom event for " + requestId + " because ad controller is being destroyed");
                    CustomEventReservationManager.unreserve(customEvent);
                    customEvent.destroy();
                } catch (Exception e) {
                    Vlog.w(LOG_TAG, "Exception calling destroy() on custom event: " + e.toString());
                }

                customEvent = null;
            }

            showAdTask = null;
            valvonexInterstitial = null;
            context = null;
        }
    }

    /**
     * Runs AdFetcherTask and blocks the calling worker in waitForResult. The task is destroyed
     * before the result is checked, and a failure is rethrown wrapping the task's result.
     */
    private List<CustomEventConfig> fetchAd(final int zoneId, final boolean doNotFetchHouseAds)
            throws TaskFailureException {
        final AdFetcherTask adFetcherTask = new AdFetcherTask(context, AdType.INTERSTITIAL, zoneId, doNotFetchHouseAds);
        adFetcherTask.run();
        final TaskResult<AdFetcherTaskResultValue> result = adFetcherTask.waitForResult();
        adFetcherTask.destroy();

        if (!result.isOk()) {
            throw new TaskFailureException(result);
        }

        return result.getValue().getCustomEventConfigList();
    }

    private AdMediationTaskResultValue mediateAd(final List<CustomEventConfig> adConfigs,
                                                 final Map<String, Object> localExtras)
            throws TaskFailureException
    {
        // Assigned before running so the load listener can destroy it if the outer task ends
        // first.
        adMediatorTask = new InterstitialAdMediatorTask(context, requestId, adConfigs, localExtras);
        adMediatorTask.run();
        final TaskResult<AdMediationTaskResultValue> result = adMediatorTask.waitForResult();
        adMediatorTask.destroy();

        if (!result.isOk()) {
            throw new TaskFailureException(result);
        }

        return result.getValue();
    }

    /**
     * Expired tokens are collected first and removed after the loop, so the set is not changed
     * while it is being iterated. Token lifetime equals the load timeout.
     */
    private void cleanupRequestTokenMap()
    {
        synchronized (requestTokenSet)
        {
            // First build the list of tokens to remove.
            final Set<RequestToken> tokensToRemove = new HashSet<>();
            final Iterator<RequestToken> iterator = requestTokenSet.iterator();
            final long maxTokenAge = Config.getLoadAdTimeout();
            while (iterator.hasNext())
            {
                final RequestToken requestToken = iterator.next();
                if (requestToken.hasExpired(maxTokenAge))
                {
                    tokensToRemove.add(requestToken);
                }
            }

            requestTokenSet.removeAll(tokensToRemove);
        }
    }

    /**
     * Only VALVONEX-engine configs are cached, and the return after the first add caps each call
     * at one. For example, from [third-party, house1, house2] only house1 is queued.
     */
    private void cacheUnusedAdForZone(Integer zoneId, List<CustomEventConfig> unusedAdConfigs) {
        for (CustomEventConfig unusedAdConfig : unusedAdConfigs) {
            // Only the first house ad is cached.
            if (AdEngine.VALVONEX.equals(unusedAdConfig.getAdEngine())) {
                synchronized (cachedAdMap) {
                    Vlog.v(LOG_TAG, "Caching unused house ad");
                    if (cachedAdMap.get(zoneId) == null) {
                        cachedAdMap.put(zoneId, new FixedSizeQueue<CustomEventConfig>(Config.getAdCacheSize()));
                    }
                    cachedAdMap.get(zoneId).add(unusedAdConfig);
                    Vlog.v(LOG_TAG, "Number of cached ads: " + cachedAdMap.get(zoneId).size());
                    return;
                }
            }
        }
    }

    /**
     * Each queue is trimmed only from its head and stops at the first unexpired config, so an
     * expired one behind a fresher one stays until those ahead of it leave. A null from
     * getFromHead(0) is treated as an empty queue.
     */
    private void removeExpiredCachedAds() {
        synchronized (cachedAdMap) {
            final long currentTime = System.currentTimeMillis();

            for (FixedSizeQueue<CustomEventConfig> queue : cachedAdMap.values()) {
                while (queue.getFromHead(0) != null && queue.getFromHead(0).getExpirationTime() < currentTime) {
                    queue.remove();
                }
            }
        }
    }

    /**
     * Expired ads are purged first, then the head config is removed and handed to the caller, who
     * now owns it. Null means the zone has no queue or an empty one.
     */
    private CustomEventConfig getCachedAdForZone(Integer zoneId) {
        synchronized (cachedAdMap) {
            removeExpiredCachedAds();

            if (cachedAdMap.get(zoneId) != null && cachedAdMap.get(zoneId).getFromHead(0) != null) {
                Vlog.v(LOG_TAG, "Cached house ad available");
                final CustomEventConfig cachedAd = cachedAdMap.get(zoneId).remove();
                Vlog.v(LOG_TAG, "Number of cached ads: " + cachedAdMap.get(zoneId).size());
                return cachedAd;
            }

            return null;
        }
    }
}
