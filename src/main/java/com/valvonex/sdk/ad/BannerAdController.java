/*
 * Loads one banner ad for a zone on a background task and reports the outcome to the listener. The
 * task rejects a request token that is already in flight and any throttled request. It then
 * fetches ad configs, appends a house ad cached by an earlier request, and repeats mediation plus
 * showing until one config displays or none remain. Two static structures are shared by every
 * controller: the set of in-flight request tokens and a per-zone cache of unused house-ad configs.
 * The listener applies the server refresh interval, moves the lifecycle to showing or failed, and
 * releases the custom event on failure; destroy() releases whatever is still held.
 */
package com.valvonex.sdk.ad;

import android.content.Context;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.customevent.CustomEventBanner;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventReservationManager;
import com.valvonex.sdk.exception.AdLifeCycleException;
import com.valvonex.sdk.exception.ValvonexException;
import com.valvonex.sdk.model.RequestToken;
import com.valvonex.sdk.task.AdFetcherTask;
import com.valvonex.sdk.task.AdFetcherTaskResultValue;
import com.valvonex.sdk.task.AdMediationTaskResultValue;
import com.valvonex.sdk.task.BackgroundTask;
import com.valvonex.sdk.task.BannerAdMediatorTask;
import com.valvonex.sdk.task.ShowBannerAdTask;
import com.valvonex.sdk.task.TaskFailureException;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;
import com.valvonex.sdk.util.AdRequestThrottler;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.FixedSizeQueue;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.TrackingEventUtil;
import com.valvonex.sdk.util.Vlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class responsible for loading/showing banner ads
 */
public class BannerAdController {

    private final static String LOG_TAG = "BannerAdController";

    /**
     * Tokens of requests in progress across all controllers; finding a token already here means
     * the request has looped back into itself. An entry leaves only when cleanupRequestTokenMap
     * finds it older than the load timeout.
     */
    private static Set<RequestToken> requestTokenSet = new HashSet<>();
    /**
     * Per-zone queues of leftover house-ad configs, keyed by zone id and shared by all
     * controllers; every access synchronizes on the map itself.
     */
    private static Map<Integer, FixedSizeQueue<CustomEventConfig>> cachedAdMap = new HashMap<>();

    private Context context;
    private String requestId;
    private ValvonexBanner valvonexBanner;
    /**
     * The current load task, assigned by loadAd and destroyed by its listener when the result
     * arrives, or by destroy().
     */
    private BackgroundTask<Void> task = null;
    private ShowBannerAdTask showAdTask = null;
    private CustomEventBanner customEvent = null;

    private AdLifeCycle adLifeCycle;
    /**
     * Written inside the task from the fetch result and forwarded to the banner by the listener;
     * it is null until a fetch succeeds.
     */
    private Long bannerRefreshInterval = null;

    public BannerAdController(ValvonexBanner valvonexBanner, String requestId) {
        this.context = valvonexBanner.getContext();
        this.requestId = requestId;
        this.valvonexBanner = valvonexBanner;
        this.adLifeCycle = new AdLifeCycle();
    }

    /**
     * Returns as soon as the task starts; the outcome reaches adListener only through
     * SdkEventHandler from the task listener. A second call replaces the task field with a new
     * task.
     */
    public void loadAd(final int zoneId, final ValvonexBannerListener adListener, final Map<String, Object> localExtras, final String requestTokenId) {

        task = new BackgroundTask<Void>("BannerAdController_loadAd") {

            private CustomEventConfig customEventConfig = null;
            private BannerAdMediatorTask adMediatorTask = null;
            private List<CustomEventConfig> customEventConfigList = new ArrayList<>();

            @Override
            protected void doWork() throws ValvonexException {
                adLifeCycle.loadAttempted();
                RequestToken requestToken = new RequestToken(zoneId, requestTokenId);

                // Check for circular request and fail if circular
                synchronized (requestTokenSet) {
                    // Expired tokens are purged first, so a token left by a request older than the
                    // load timeout does not block a new request with the same zone and id.
                    cleanupRequestTokenMap();
                    if (requestTokenSet.contains(requestToken)) {
                        throw new TaskFailureException(Reason.CIRCULAR_REQUEST, "Request failed because circular request was detected");
                    } else {
                        requestTokenSet.add(requestToken);
                    }
                }

                if (!AdRequestThrottler.canProceed()) {
                    throw new TaskFailureException(Reason.THROTTLED, "Request failed due to throttling");
                }

                // The cached config is taken out of its queue here, which is why a failed fetch
                // puts it back below; the fetcher is told whether one was found.
                CustomEventConfig cachedHouseAd = getCachedAdForZone(zoneId);

                AdFetcherTask adFetcherTask = new AdFetcherTask(context, AdType.BANNER, zoneId, cachedHouseAd != null);
                adFetcherTask.run();
                TaskResult<AdFetcherTaskResultValue> adFetcherTaskResult = adFetcherTask.waitForResult();
                adFetcherTask.destroy();

                // On fetch failure the cached ad returns to its zone queue before the task fails,
                // so the next request can still use it.
                if (!adFetcherTaskResult.isOk()) {
                    if (cachedHouseAd != null) {
                        cacheUnusedAdForZone(zoneId, Collections.singletonList(cachedHouseAd));
                    }
                    throw new TaskFailureException(adFetcherTaskResult);
                }

                customEventConfigList.addAll(adFetcherTaskResult.getValue().getCustomEventConfigList());
                bannerRefreshInterval = adFetcherTaskResult.getValue().getBannerRefreshInterval();

                // Each fresh config carries this request's token and expires
                // Config.getMaxAdCacheTime() ms from now; for example, with a cache time of 60000
                // and a fetch at time T, a leftover config cached later is dropped by
                // removeExpiredCachedAds once the clock passes T + 60000.
                for (CustomEventConfig customEventConfig : customEventConfigList) {
                    customEventConfig.setRequestToken(requestToken.getId());
                    customEventConfig.setExpirationTime(System.currentTimeMillis() + Config.getMaxAdCacheTime());
                }

                // The cached ad goes last, so it is mediated only after every freshly fetched
                // config; it keeps its earlier expiration time but takes the new token.
                if (cachedHouseAd != null) {
                    Vlog.v(LOG_TAG, "Appending cached house ad to the end of ad list");
                    cachedHouseAd.setRequestToken(requestToken.getId());
                    customEventConfigList.add(cachedHouseAd);
                }

                // The lifecycle is marked loaded and then show-attempted before mediation starts.
                adLifeCycle.loaded();
                adLifeCycle.showAttempted();
                // Now see if we can find an ad mediator that can load a custom event
                TaskResult taskResult = null;

                // Try mediation and showing until an ad is shown or no ad configs are left
                while (!hasResult() && customEventConfigList.size() > 0 ) {
                    // Each pass mediates over the configs still in the list. The loop ends when
                    // the list empties, a show succeeds, or hasResult() reports that the task
                    // already holds a result.
                    adMediatorTask = new BannerAdMediatorTask(context, requestId, customEventConfigList, localExtras);
                    adMediatorTask.run();
                    TaskResult<AdMediationTaskResultValue> mediationResult = adMediatorTask.waitForResult();
                    adMediatorTask.destroy();
                    adMediatorTask = null;

                    // A mediation failure ends the whole load at once rather than trying the
                    // remaining configs.
                    if (!mediationResult.isOk()) {
                        throw new TaskFailureException(mediationResult);
                    }

                    customEvent = (CustomEventBanner) mediationResult.getValue().getCustomEvent();
                    // this is the winner mediated ad config
                    customEventConfig = mediationResult.getValue().getCustomEventConfig();

                    // Removing every attempted config, the winner included, keeps a config from
                    // being mediated twice; for example, with configs A, B and C, where mediation
                    // tried A and won with B, only C remains for the next pass.
                    for(CustomEventConfig customEventConfigItem: mediationResult.getValue().getAttemptedCustomEventConfigs())
                        customEventConfigList.remove(customEventConfigItem);

                    showAdTask = new ShowBannerAdTask(customEvent, valvonexBanner, adListener);
                    showAdTask.run();
                    taskResult = showAdTask.waitForResult();

                    // On a successful show, the configs still left are offered to the house-ad
                    // cache, and the winner's received and used tracking URLs are fired.
                    if(taskResult.isOk()) {
                        cacheUnusedAdForZone(zoneId, customEventConfigList);

                        TrackingEventUtil.fireTrackingEvent(customEventConfig.getAdReceivedTrackingUrlList());
                        TrackingEventUtil.fireTrackingEvent(customEventConfig.getAdUsedTrackingUrlList());

                        break;

                    }

                    // After a failed show, the show task is destroyed and the custom event is
                    // unreserved and destroyed before the next pass, so each pass starts with
                    // neither held.
                    if (showAdTask != null) {
                        showAdTask.destroy();
                        showAdTask = null;
                    }

                    if (customEvent != null) {
                        Vlog.v(LOG_TAG, "Unreserving custom event for " + requestId + " because ShowAdTask failed");
                        CustomEventReservationManager.unreserve(customEvent);
                        customEvent.destroy();
                        customEvent = null;
                    }
                }

                // If no show succeeded, including the case where the list was empty from the
                // start, the task reports NO_FILL.
                if( taskResult != null && taskResult.isOk()) {
                    setResult(TaskResult.ok((Void) null));
                } else {
                    setResult(TaskResult.failed(Reason.NO_FILL, "No ads left to try"));
                }
            }

            @Override
            protected void doDestroy() {
                super.doDestroy();
                if (adMediatorTask != null) {
                    adMediatorTask.destroy();
                    adMediatorTask = null;
                }
                // clean up
                customEventConfig = null;
                customEventConfigList.clear();
            }
        };

        TaskListener<Void> taskListener = new TaskListener<Void>() {
            @Override
            public void onTaskResult(TaskResult<Void> taskResult) {
                // The task is destroyed before its result is handled; customEvent and showAdTask
                // survive this because they belong to the controller.
                task.destroy();
                try {

                    if (bannerRefreshInterval != null) {
                        valvonexBanner.updateRefreshIntervalFromServer(bannerRefreshInterval);
                    }

                    if ( taskResult.isOk() ) {
                        adLifeCycle.showing();
                        SdkEventHandler.adLoaded(adListener, valvonexBanner);
                    } else {
                        // On failure, any custom event and show task left from the last pass are
                        // released before adFailed is reported.
                        adLifeCycle.failed();
                        if (customEvent != null) {
                            Vlog.v(LOG_TAG, "Unreserving custom event for " + requestId + " because BannerAdController_loadAd task failed");
                            CustomEventReservationManager.unreserve(customEvent);
                            customEvent.destroy();
                            customEvent = null;
                        }
                        if (showAdTask != null) {
                            showAdTask.destroy();
                            showAdTask = null;
                        }
                        SdkEventHandler.adFailed(adListener, valvonexBanner, taskResult.getReason());
                    }
                } catch (AdLifeCycleException e) {
                    // If the lifecycle refuses a transition, the listener receives adFailed with
                    // the task's reason, even when the task itself succeeded.
                    Vlog.w(LOG_TAG, "Cannot fire ad loded event: " + e.getMessage());
                    SdkEventHandler.adFailed(adListener, valvonexBanner, taskResult.getReason());
                }
            }
        };

        // The timeout and the listener are attached before run() starts the task.
        task.withTimeout(Config.getLoadAdTimeout());
        task.withListener(taskListener);
        task.run();
    }

    /**
     * Clears context and banner, unreserves and destroys any held custom event, then destroys the
     * show task and the load task. Each field is nulled, so a repeated call does nothing further.
     */
    public void destroy() {
        this.context = null;
        this.valvonexBanner = null;
        if (customEvent != null) {
            Vlog.v(LOG_TAG, "Unreserving custom event for " + requestId + " because ad controller is being destroyed");
            CustomEventReservationManager.unreserve(customEvent);
            customEvent.destroy();
            this.customEvent = null;
        }
        if (showAdTask != null) {
            showAdTask.destroy();
            showAdTask = null;
        }
        if (task != null) {
            task.destroy();
            task = null;
        }
    }

    /**
     * Expired tokens are collected first and removed after the loop, so the set is never modified
     * while its iterator is in use. The lock is reentrant when called from doWork's synchronized
     * block.
     */
    private void cleanupRequestTokenMap() {

        synchronized (requestTokenSet) {
            Set<RequestToken> expiredTokenSet = new HashSet<>();
            Iterator<RequestToken> iterator = requestTokenSet.iterator();
            long threshold = Config.getLoadAdTimeout();

            while (iterator.hasNext()) {
                RequestToken token = iterator.next();
                if (token.hasExpired(threshold)) {
                    expiredTokenSet.add(token);
                }
            }

            requestTokenSet.removeAll(expiredTokenSet);
        }
    }

    /**
     * Only configs whose ad engine is VALVONEX are cached, and only the first one per call because
     * of the break; for example, the list [X, V1, V2] caches only V1. A zone's queue is created on
     * first use with capacity Config.getAdCacheSize().
     */
    private void cacheUnusedAdForZone(Integer zoneId, List<CustomEventConfig> customEventConfigs) {

        for (CustomEventConfig customEventConfig : customEventConfigs) {
            if (AdEngine.VALVONEX.equals(customEventConfig.getAdEngine())) {
                synchronized (cachedAdMap) {
                    Vlog.v(LOG_TAG, "Caching unused house ad");
                    if (cachedAdMap.get(zoneId) == null) {
                        cachedAdMap.put(zoneId, new FixedSizeQueue<CustomEventConfig>(Config.getAdCacheSize()));
                    }

                    cachedAdMap.get(zoneId).add(customEventConfig);
                    Vlog.v(LOG_TAG, "Number of cached ads: " + cachedAdMap.get(zoneId).size());
                }
                break;
            }
        }
    }

    /**
     * For each zone queue, remove() is called while the entry at getFromHead(0) has an expiration
     * time before now. The check stops at the first unexpired head, so an expired entry behind it
     * waits for a later call.
     */
    private void removeExpiredCachedAds() {

        synchronized (cachedAdMap) {

            final long currentTime = System.currentTimeMillis();

            for (FixedSizeQueue<CustomEventConfig> fixedSizeQueue : cachedAdMap.values()) {
                while (fixedSizeQueue.getFromHead(0) != null && fixedSizeQueue.getFromHead(0).getExpirationTime() < currentTime) {
                    fixedSizeQueue.remove();
                }
            }
        }
    }

    /**
     * Purges expired entries first, then takes the head of the zone's queue. It returns null when
     * the zone has no queue or its queue is empty.
     */
    private CustomEventConfig getCachedAdForZone(Integer zoneId) {

        synchronized (cachedAdMap) {

            removeExpiredCachedAds();

            // Check if we have a cached house ad
            CustomEventConfig cachedHouseAd = null;

            if (cachedAdMap.get(zoneId) != null && cachedAdMap.get(zoneId).getFromHead(0) != null) {
                Vlog.v(LOG_TAG, "Cached house ad available");
                cachedHouseAd = cachedAdMap.get(zoneId).remove();
                Vlog.v(LOG_TAG, "Number of cached ads: " + cachedAdMap.get(zoneId).size());
            }

            return cachedHouseAd;
        }
    }
}
