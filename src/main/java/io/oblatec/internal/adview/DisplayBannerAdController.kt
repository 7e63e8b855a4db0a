/*
 * Runs one display banner placement through load, show, remove and destroy. It keeps an AdState
 * pair (network state and view state) in a state provider and reports each outcome to the listener
 * held in the listener store. Most public calls launch a coroutine on the supplied scope and take
 * the shared mutex, so a state check and the update that follows it happen together. Loading moves
 * the network state to LOADING and then to CACHED or FAILED; showing needs CACHED with a valid
 * cache, sets IDLE plus VISIBLE and hands HTML content to the wrapper. Wrapper events (click,
 * error, shown), foreground and background changes and viewability callbacks feed tracking events
 * and listener calls, and createDisplayBannerView must run first because load, show, remove and
 * setCustomTag all reject the NOT_CREATED view state.
 */
package io.oblatec.internal.adview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import io.oblatec.internal.adapter.AdapterInformation
import io.oblatec.internal.bannerconfig.AdConfig
import io.oblatec.internal.bannerwrapper.AdViewContract
import io.oblatec.internal.config.ConfigManager
import io.oblatec.internal.config.PlacementConfigCache
import io.oblatec.internal.errormapping.ErrorMapper
import io.oblatec.internal.htmlad.HtmlAdContent
import io.oblatec.internal.htmlad.TrackingData
import io.oblatec.internal.jobtracking.JobRegistry
import io.oblatec.internal.logging.Logger
import io.oblatec.internal.network.ConnectivityChecker
import io.oblatec.internal.omsdk.OmSdkManager
import io.oblatec.internal.personal.PersonalInfo
import io.oblatec.internal.result.Err
import io.oblatec.internal.result.Ok
import io.oblatec.internal.session.ApplicationState
import io.oblatec.internal.omid2.SessionManager
import io.oblatec.internal.state.AdState
import io.oblatec.internal.state.NetworkState
import io.oblatec.internal.state.ViewState
import io.oblatec.internal.trackingmapping.TrackingMapper
import io.oblatec.internal.visibility.ViewabilityManager
import io.oblatec.internal.visibility.ViewabilityTracker
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.advertisement.data.AdInfo
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.displaybanner.listener.DisplayCloseReason
import io.oblatec.sdk.displaybanner.listener.DisplayListener
import io.oblatec.sdk.displaybanner.listener.DisplayListenerStore
import io.oblatec.sdk.displaybanner.listener.LoadFailReason
import io.oblatec.sdk.displaybanner.listener.ShowFailReason
import io.oblatec.sdk.domain.PlacementId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Acts as the viewability listener (receiving onViewable) and as the public DisplayBannerAdUnit.
 * The default mutex gives each controller its own lock, and every state-changing path below locks
 * it.
 */
internal class DisplayBannerAdController(
    private val displayBannerConfig: AdConfig,
    private val placementID: String,
    private val displayBannerWrapper: AdViewContract,
    private val urlLauncher: UrlLauncher,
    private val activityProvider: ActivityProvider,
    private val adInfoCacheProvider: AdInfoCacheProvider,
    private val stateProvider: NetworkStateProvider,
    private val mutex: Mutex = Mutex(),
    private val coroutineScope: CoroutineScope,
    private val displayListenerStore: DisplayListenerStore,
    private val omSdkStorage: OmSdkManager,
    private val logger: Logger,
    private val networkChecker: ConnectivityChecker,
    private val errorMapper: ErrorMapper,
    private val jobRegistry: JobRegistry,
    private val customTagStorage: CustomTagStorage = CustomTagStorage.Default(),
    private val viewabilityManager: ViewabilityManager,
    private val eventTracker: EventTracker,
    private val applicationStateProvider: ApplicationStateProvider,
    private val displayBannerTrackingMapper: TrackingMapper,
    private val configManager: ConfigManager,
    private val sessionManager: SessionManager,
    private val personalInfo: PersonalInfo
) : ViewabilityTracker.ViewabilityListener, DisplayBannerAdUnit {

    /**
     * The config is applied to the wrapper view before anything else. Event collection starts
     * here, so Shown, Click and Error events emitted later are handled, and application state
     * tracking runs until destroyAd stops it.
     */
    init {
        applyViewParams()
        collectWrapperEvents(displayBannerWrapper)
        startApplicationStateTracking()
    }
    /**
     * Runs synchronously without the mutex and returns true only when the network state is CACHED
     * and both the cache and the payload are valid. A CACHED ad that fails either check returns
     * false at once, while the move to FAILED happens later in a coroutine.
     */
    override fun isAdAvailable(): Boolean {
        val currentState = state
        if (currentState.networkState == NetworkState.CACHED) {
            val cacheValid = adInfoCacheProvider.isCacheValid
            val payloadValid = adInfoCacheProvider.isPayloadValid
            if (cacheValid && payloadValid) {
                return true
            } else {
                coroutineScope.launch {
                    mutex.withLock {
                        val currentState = state
                        // The state is read again under the lock because a destroy or a new load
                        // may have changed it between the first read and acquiring the mutex.
                        if (currentState.viewState != ViewState.DESTROYED &&
                            currentState.networkState == NetworkState.CACHED
                        ) {
                            logger.d("Cache validation failed in isAdAvailable - updating state to FAILED")
                            setNetworkState(NetworkState.FAILED)
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Looks only at the network state, with no TTL or payload check, so it can return true while
     * isAdAvailable returns false.
     */
    override fun isAdCached(): Boolean {
        return state.networkState == NetworkState.CACHED
    }

    /**
     * Every listener callback goes through a safe call on this field, so setting null silences all
     * of them.
     */
    override fun setListener(listener: DisplayListener?) {
        displayListenerStore.listener = listener
    }

    /**
     * The impression event uses the payload from the cached ad info, not the tracking data passed
     * in, and it falls back to empty when no ad info is cached. The OM impression is sent first
     * and the listener is notified last.
     */
    override fun onViewable(trackingData: TrackingData) {
        omSdkStorage.get()?.impressionOccurredEvent()
        val adData = displayBannerTrackingMapper.mapToImpressionData(trackingData)
        val trackingData = adInfoCacheProvider.getAdInfo()?.adInfo?.trackingEventPayload.orEmpty()
        eventTracker.sendImpressionEvent(trackingData)
        displayListenerStore.listener?.onImpression(placementID, adData)
    }

    /**
     * Registered load jobs are cancelled before any state check, so the cancellation happens even
     * when the call then returns early for NOT_CREATED or DESTROYED.
     */
    override fun destroyAd() {
        coroutineScope.launch {
            mutex.withLock {
                // Cancel all jobs at the start
                jobRegistry.cancelAll()
                val currentState = state
                if (currentState.viewState == ViewState.NOT_CREATED) {
                    logger.e("destroyAd() called before view creation - ignoring")
                    return@launch
                }
                if (currentState.viewState == ViewState.DESTROYED) {
                    logger.d("destroyAd() - already destroyed")
                    return@launch
                }
                // If ad is visible when destroying, send internalCloseAd event
                if (state.viewState == ViewState.VISIBLE) {
                    val trackingEventPayload = adInfoCacheProvider.getAdInfo()?.adInfo?.trackingEventPayload.orEmpty()
                    eventTracker.sendInternalCloseAdEvent(trackingEventPayload)
                }
                // Teardown runs in this order: stop viewability and the OM session, stop app state
                // tracking, detach the view from its parent, destroy the wrapper, and drop the
                // cached ad, the activity and the tag. The state is written last, as IDLE plus
                // DESTROYED, which createDisplayBannerView can later move back to HIDDEN.
                viewabilityManager.stopTracking()
                omSdkStorage.stopAndClear()
                stopApplicationStateTracking()
                detachFromParent()
                displayBannerWrapper.destroyAd()
                adInfoCacheProvider.removeAdInfo()
                activityProvider.clearActivity()
                customTagStorage.clear()
                stateProvider.updateState(AdState(NetworkState.IDLE, ViewState.DESTROYED))
            }
        }
    }

    override fun setAdapterInformation(info: AdapterInformation) {
        adInfoCacheProvider.setAdapterInformation(info)
    }

    /**
     * The tag is accepted only between view creation and destruction. It is later read for the ad
     * info request, for the AdData passed to onLoad and for the tracking data at show time.
     */
    override fun setCustomTag(tag: String) {
        coroutineScope.launch {
            mutex.withLock {
                val currentState = state
                if (currentState.viewState == ViewState.DESTROYED) {
                    logger.e("setCustomTag() called after destruction - ignoring")
                    return@launch
                }
                if (currentState.viewState == ViewState.NOT_CREATED) {
                    logger.e("setCustomTag() called before view creation - ignoring")
                    return@launch
                }
                customTagStorage.setCustomTag(tag)
            }
        }
    }

    /**
     * Works only on a VISIBLE banner. It stops tracking, hides the banner through the wrapper,
     * sends the close event, sets HIDDEN and reports AdRemovedByDev to the listener.
     */
    override fun removeAd() {
        coroutineScope.launch {
            mutex.withLock {
                val currentState = state
                if (currentState.viewState == ViewState.DESTROYED) {
                    logger.e("removeAd() called after destruction - ignoring")
                    return@launch
                }
                if (currentState.viewState == ViewState.NOT_CREATED) {
                    logger.w("removeAd() called before view creation - ignoring")
                    return@launch
                }
                if (currentState.viewState != ViewState.VISIBLE) {
                    logger.w("removeAd() called when banner not visible - ignoring")
                    return@launch
                }
                viewabilityManager.stopTracking()
                omSdkStorage.stopAndClear()
                displayBannerWrapper.removeAd()
                if (state.viewState == ViewState.VISIBLE) {
                    val trackingEventPayload = adInfoCacheProvider.getAdInfo()?.adInfo?.trackingEventPayload.orEmpty()
                    eventTracker.sendInternalCloseAdEvent(trackingEventPayload)
                }
                // The network state is copied from currentState, which showBanner left as IDLE.
                // For example, after show (IDLE, VISIBLE) and then remove (IDLE, HIDDEN), another
                // showAd fails with AdNotReady until a new loadAd caches an ad.
                stateProvider.updateState(currentState.copy(viewState = ViewState.HIDDEN))
                displayListenerStore.listener?.onClose(placementID, DisplayCloseReason.AdRemovedByDev)
            }
        }
    }

    /**
     * The background and connectivity checks run outside the lock and report failure without
     * touching the state. Only the state-dependent part, performShow, runs under the mutex.
     */
    override fun showAd() {
        coroutineScope.launch {
            val failReason = checkShowPreconditions()
            if (failReason != null) {
                notifyShowFailed(failReason)
                return@launch
            }
            mutex.withLock {
                performShow()
            }
        }
    }

    /**
     * Each call launches its own job. Duplicate calls are filtered inside canStartLoad rather than
     * here, and the job is registered so that destroyAd can cancel it.
     */
    override fun loadAd() {
        val job = coroutineScope.launch {
            if (!canStartLoad()) return@launch

            // Connectivity is checked after canStartLoad has set LOADING, so this path must move
            // the state to FAILED instead of leaving it LOADING.
            if (!networkChecker.isConnected()) {
                abortLoadWithoutInternet()
                return@launch
            }

            // fetchAdInfo has already set FAILED and notified the listener when it returns null.
            val adInfo = fetchAdInfo() ?: return@launch

            handleAdInfo(adInfo)
        }

        jobRegistry.add(job)
    }

    /**
     * Reports LoadAlreadyInProgress without reading or changing the state. The lock only orders
     * this callback with other work done under the mutex.
     */
    override fun triggerMultipleLoadAdCallsDuringHoldError() {
        coroutineScope.launch {
            mutex.withLock {
                displayListenerStore.listener?.onLoadFailed(placementID, LoadFailReason.LoadAlreadyInProgress)
            }
        }
    }

    override val activity: Activity?
        get() = activityProvider.getActivity()

    /**
     * Returns the wrapper view without changing the state, unlike createDisplayBannerView.
     */
    override val existingDisplayBannerView: View
        get() = displayBannerWrapper.getView()

    override fun createDisplayBannerView(): View {
        // Moves to HIDDEN only when no view exists yet or the previous one was destroyed
        val currentState = state
        // Every path returns the same wrapper view. A HIDDEN or VISIBLE state is left unchanged,
        // and this runs without the mutex.
        if (currentState.viewState == ViewState.NOT_CREATED ||
            currentState.viewState == ViewState.DESTROYED
        ) {
            stateProvider.updateState(currentState.copy(viewState = ViewState.HIDDEN))
        }
        return displayBannerWrapper.getView()
    }

    /**
     * Every access calls AdStateStore.get again, so methods copy it into a local to test against a
     * single snapshot.
     */
    override val state: AdState
        get() = AdStateStore.get(stateProvider)

    /**
     * Checks if the SDK is in paused state or has no internet connection.
     * Returns the matching ShowFailReason if so, null otherwise.
     */
    private fun checkShowPreconditions(): ShowFailReason? {
        // Reads the flow's current value without suspending, so only the application state at the
        // moment of the call counts.
        val currentState = applicationStateProvider.getApplicationStateFlow().value
        if (currentState == ApplicationState.BACKGROUND) {
            logger.w("onShow failed due to the SDK being in paused state.")
            return ShowFailReason.SdkPausedState
        }

        if (!networkChecker.isConnected()) {
            logger.w("No internet connection - aborting showAd")
            return ShowFailReason.InternetConnectionOff
        }

        return null
    }

    private fun applyViewParams() {
        displayBannerConfig.applyParams(displayBannerWrapper.getView())
    }

    private fun startApplicationStateTracking() {
        // Runs in the controller's scope: background pauses viewability tracking and foreground
        // resumes it. Nothing else reacts to these changes.
        applicationStateProvider.startTracking(coroutineScope) { applicationState ->
            when (applicationState) {
                ApplicationState.BACKGROUND -> {
                    logger.d("Application went to background - pausing viewability tracking")
                    viewabilityManager.pauseTracking()
                }
                ApplicationState.FOREGROUND -> {
                    logger.d("Application returned to foreground - resuming viewability tracking")
                    viewabilityManager.resumeTracking()
                }
            }
        }
    }

    private fun stopApplicationStateTracking() {
        applicationStateProvider.stopTracking()
    }

    private suspend fun abortLoadWithoutInternet() {
        logger.w("No internet connection - aborting loadAd")
        // The state is changed under the lock, while the listener is called after the lock is
        // released.
        mutex.withLock {
            setNetworkState(NetworkState.FAILED)
        }
        displayListenerStore.listener?.onLoadFailed(placementID, LoadFailReason.InternetConnectionOff)
    }

    /**
     * Checks preconditions for starting a load and marks the network state as LOADING
     */
    private suspend fun canStartLoad(): Boolean {
        // The checks run in order: destroyed or not created, then CACHED, then LOADING. Only the
        // else branch marks LOADING, so a second loadAd during a load gets LoadAlreadyInProgress.
        // Example: CACHED with an expired TTL goes to checkAlreadyCached, which sets FAILED and
        // returns false; failReason stays null and the load continues with the state left at
        // FAILED.
        var failReason: LoadFailReason? = null
        var shouldAbort = false
        mutex.withLock {
            val currentState = state
            when {
                currentState.viewState == ViewState.DESTROYED -> {
                    logger.e("loadAd() called after destruction - ignoring")
                    failReason = LoadFailReason.UnknownError
                    shouldAbort = true
                }
                currentState.viewState == ViewState.NOT_CREATED -> {
                    logger.e("loadAd() called before view creation - ignoring")
                    failReason = LoadFailReason.UnknownError
                    shouldAbort = true
                }
                currentState.networkState == NetworkState.CACHED -> {
                    shouldAbort = checkAlreadyCached()
                    if (shouldAbort) {
                        failReason = LoadFailReason.AdAlreadyLoaded
                    }
                }
                currentState.networkState == NetworkState.LOADING -> {
                    logger.d("loadAd() - already loading, ignoring duplicate call")
                    failReason = LoadFailReason.LoadAlreadyInProgress
                    shouldAbort = true
                }
                else -> {
                    setNetworkState(NetworkState.LOADING)
                }
            }
        }
        // The failure callback runs after the lock is released, so listener code never runs while
        // this controller holds the mutex.
        failReason?.let { reason ->
            displayListenerStore.listener?.onLoadFailed(placementID, reason)
        }
        return !shouldAbort
    }

    /**
     * Checks if banner is already cached and valid; an expired cache moves the state to FAILED.
     * Returns true if already cached and valid (should abort).
     * Must be called from within a mutex lock.
     */
    private fun checkAlreadyCached(): Boolean {
        // Only the TTL is checked here; payload validity is checked later in handleAdInfo.
        if (!adInfoCacheProvider.isCacheValid) {
            logger.d("Cached ad expired - updating state to FAILED")
            setNetworkState(NetworkState.FAILED)
            return false
        }
        logger.w("loadAd() called when banner already cached and valid - ignoring")
        return true
    }

    /**
     * Keeps the view state and replaces only the network state. The read-copy-write is not atomic
     * by itself, and every caller in this class holds the mutex.
     */
    private fun setNetworkState(newNetworkState: NetworkState) {
        val currentState = state
        stateProvider.updateState(currentState.copy(networkState = newNetworkState))
    }

    /**
     * Loads ad info; on failure marks the state as FAILED and notifies the listener
     */
    private suspend fun fetchAdInfo(): AdInfoCacheProvider.CachedAdInfo? {
        // The ad info request runs outside the mutex, so other calls such as setCustomTag or
        // destroyAd can take the lock while it is in flight. An Err is turned into a
        // LoadFailReason by the error mapper.
        return when (val adInfoResult = adInfoCacheProvider.loadAdInfo(placementID, customTagStorage.getCustomTag())) {
            is Err -> {
                val reason = errorMapper.map(adInfoResult.error)
                mutex.withLock {
                    setNetworkState(NetworkState.FAILED)
                    logger.e("Failed to load ad info: $reason")
                }
                displayListenerStore.listener?.onLoadFailed(placementID, reason)
                null
            }
            is Ok -> {
                logger.d("Bid response received successfully for placement: $placementID")
                adInfoResult.value
            }
        }
    }

    /**
     * The payload is checked under the lock. On success, unlike the failure paths in canStartLoad
     * and fetchAdInfo, onLoad is called while the mutex is still held.
     */
    private suspend fun handleAdInfo(adInfo: AdInfoCacheProvider.CachedAdInfo) {
        mutex.withLock {
            if (!adInfoCacheProvider.isPayloadValid) {
                setNetworkState(NetworkState.FAILED)
                logger.e("URL is null or empty - cannot load ad")
                displayListenerStore.listener?.onLoadFailed(placementID, LoadFailReason.NoAvailableAd)
                return
            }

            setNetworkState(NetworkState.CACHED)
            // The pricing value becomes the eCPM reported in AdData.
            val eCPM = adInfo.adInfo.pricing
            val data = buildAdData(eCPM, customTagStorage.getCustomTag().orEmpty())
            logger.d("Ad loaded successfully for placement: $placementID")
            displayListenerStore.listener?.onLoad(placementID, data)
        }
    }

    private fun buildAdData(
        eCPM: Double,
        customTag: String
    ): AdData {
        // The arguments are positional: placement type, session id, placement, country, eCPM, the
        // transaction id from this placement's cached config, and the tag (empty when none is
        // set).
        return AdData(
            AdUnit.PlacementType.DisplayBannerAd,
            sessionManager.getSessionID(),
            placementID,
            personalInfo.country,
            eCPM,
            PlacementConfigCache.getPlacementConfig(PlacementId(placementID)).transactionId,
            customTag
        )
    }

    /**
     * Called only from showAd under the mutex. A validation failure or missing ad info is reported
     * through onShowFailed and leaves the view untouched.
     */
    private fun performShow() {
        val current = state
        validateShowState(current)?.let {
            notifyShowFailed(it)
            return
        }
        val adInfo = resolveAdInfo(current) ?: run {
            notifyShowFailed(ShowFailReason.UnknownError)
            return
        }
        showBanner(adInfo, current)
    }

    /**
     * Validates banner state before showing.
     * Returns the failure reason if validation fails, null if valid.
     */
    private fun validateShowState(current: AdState): ShowFailReason? {
        // Lifecycle errors map to UnknownError, no cached ad maps to AdNotReady, and an expired
        // TTL maps to AdExpired. Example: CACHED with an expired TTL sets FAILED and returns
        // AdExpired, and a repeated showAd then returns AdNotReady.
        return when {
            current.viewState == ViewState.DESTROYED -> {
                logger.e("showAd() called after destruction - ignoring")
                ShowFailReason.UnknownError
            }
            current.viewState == ViewState.NOT_CREATED -> {
                logger.e("showAd() called before view creation - ignoring")
                ShowFailReason.UnknownError
            }
            current.networkState != NetworkState.CACHED -> {
                logger.w("showAd() called while no ad cached yet - state: $current")
                ShowFailReason.AdNotReady
            }
            !adInfoCacheProvider.isCacheValid -> {
                logger.w("showAd() called but cached banner expired (TTL)")
                setNetworkState(NetworkState.FAILED)
                ShowFailReason.AdExpired
            }
            else -> null
        }
    }

    /**
     * The network state can say CACHED while the cache provider holds no ad info; the caller
     * reports that case as UnknownError.
     */
    private fun resolveAdInfo(current: AdState): AdInfo? {
        val adInfo = adInfoCacheProvider.getAdInfo()?.adInfo
        if (adInfo == null) {
            logger.w("showAd() called but banner not cached - state: $current")
        }
        return adInfo
    }

    private fun showBanner(adInfo: AdInfo, current: AdState) {
        // VISIBLE is set before the wrapper renders, so the Shown event passes the check in
        // onAdShown. Moving the network state to IDLE means the cached ad is used up.
        stateProvider.updateState(current.copy(networkState = NetworkState.IDLE, viewState = ViewState.VISIBLE))
        val customTag = customTagStorage.getCustomTag().orEmpty()
        val trackingData = TrackingData(adInfo, customTag, placementID)
        val mraidAdContent = HtmlAdContent(adInfo.adm)
        // An OM instance exists before the content is shown, and onAdShown reuses it. Viewability
        // is only prepared here, with this controller as listener; the session starts in
        // onAdShown.
        omSdkStorage.createAndStore()
        displayBannerWrapper.showAd(mraidAdContent, trackingData)
        viewabilityManager.prepareTracking(displayBannerWrapper.getView(), this, coroutineScope, trackingData)
    }

    private fun notifyShowFailed(reason: ShowFailReason) {
        displayListenerStore.listener?.onShowFailed(placementID, reason)
    }

    private fun collectWrapperEvents(wrapper: AdViewContract) {
        // Events are collected for the lifetime of the coroutine scope and handled one at a time.
        // Click and Error wait for the mutex, so a held lock delays later events, while Shown runs
        // without the lock.
        wrapper.getEvents()
            .onEach { event ->
                when (event) {
                    is AdViewEvent.Click -> handleClick(event)

                    is AdViewEvent.Error -> handleWebViewError(event.errorCode)

                    is AdViewEvent.Shown -> onAdShown()

                    else -> {
                        // Ignore other events
                    }
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Runs without the mutex and ignores Shown unless the view state is VISIBLE, for example after
     * removeAd set HIDDEN.
     */
    private fun onAdShown() {
        val currentState = state
        if (currentState.viewState != ViewState.VISIBLE) {
            logger.d("AdShown event ignored - current viewState: $currentState")
            return
        }
        val verifications = adInfoCacheProvider.getAdInfo()?.adInfo?.verifications.orEmpty()
        // Reuses the instance from showBanner, or creates one if it was cleared in the meantime.
        // The session is then set up, the view registered, the obstruction added, and the session
        // started before the loaded event.
        val wrapper = omSdkStorage.get() ?: omSdkStorage.createAndStore()
        if (wrapper != null) {
            wrapper.createAdSession(verifications)
            displayBannerWrapper.registerAdView(wrapper)
            displayBannerWrapper.addFriendlyObstruction(wrapper)
            wrapper.start()
            wrapper.loadedEvent()
        } else {
            logger.e("Failed to get or create OM SDK instance for AdShown event")
        }
        val trackingEventPayload = adInfoCacheProvider.getAdInfo()?.adInfo?.trackingEventPayload.orEmpty()
        eventTracker.sendInternalAdRenderedEvent(trackingEventPayload)
        displayListenerStore.listener?.onShow(placementID)

        // Start the viewability tracking session
        viewabilityManager.startSession()
    }

    /**
     * Clicks count only while VISIBLE, and a click without a URL sends nothing. Without an
     * activity the URL is not opened, but the click event and onClick are still sent.
     */
    private suspend fun handleClick(event: AdViewEvent.Click) {
        mutex.withLock {
            val currentState = state
            if (currentState.viewState != ViewState.VISIBLE) {
                logger.w("Click received in state $currentState - ignoring")
                return
            }

            val url = event.url
            if (url == null) {
                logger.d("Click received but no URL available - ignoring click event")
                return
            }
            val activity = activity
            if (activity != null) {
                urlLauncher.launchUrl(activity, url)
            }
            val trackingEventPayload = adInfoCacheProvider.getAdInfo()?.adInfo?.trackingEventPayload.orEmpty()
            eventTracker.sendClickEvent(trackingEventPayload)
            displayListenerStore.listener?.onClick(placementID)
        }
    }

    /**
     * Viewability tracking stops in every case. For any state except DESTROYED the network state
     * becomes FAILED while the view state is kept, for example VISIBLE, and the listener gets
     * onShowFailed.
     */
    private suspend fun handleWebViewError(errorCode: Int) {
        mutex.withLock {
            logger.e("WebView error $errorCode - resetting to FAILED state")
            viewabilityManager.stopTracking()
            if (state.viewState != ViewState.DESTROYED) {
                setNetworkState(NetworkState.FAILED)
                displayListenerStore.listener?.onShowFailed(placementID)
            }
        }
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    private fun detachFromParent() {
        val view = displayBannerWrapper.getView()
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
