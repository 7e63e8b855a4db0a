package io.oblatec.sdk

import android.app.Activity
import android.view.View
import io.oblatec.internal.adtype.AdType
import io.oblatec.internal.adview.AdUnitFactory
import io.oblatec.internal.adview.DisplayBannerAdUnit
import io.oblatec.internal.logging.AppLogger
import io.oblatec.internal.mediation.AdapterInformation
import io.oblatec.internal.state.SdkState
import io.oblatec.sdk.AdPosition.BannerPosition
import io.oblatec.sdk.AdPosition.IconPosition
import io.oblatec.sdk.AdUnit.ActionButtonPosition
import io.oblatec.sdk.AdUnit.PopUpType
import io.oblatec.sdk.common.SdkInitializationListener
import io.oblatec.sdk.displaybanner.listener.DisplayListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.JvmStatic

/**
 * Holds two separate registries: audio units in adUnits and display banner units in
 * displayBannerUnits, each guarded by its own lock. No method here holds both locks at once; every
 * method takes them one after the other. Keep it that way so two threads cannot deadlock by taking
 * the locks in opposite orders.
 */
object OblatecAdManager {
    private val adUnits: MutableMap<String, AdUnit> = mutableMapOf()
    private val adUnitsLock = Any()
    var audioListener: AdListener? = null
    var displayListener: DisplayListener? = null
    private val displayBannerUnits: MutableMap<String, DisplayBannerAdUnit> = mutableMapOf()
    private val displayBannerLock = Any()
    /**
     * SupervisorJob keeps the scope alive when one launched destroy fails, so later destroyAdUnit
     * calls still run.
     */
    private val scope = CoroutineScope(OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER + SupervisorJob())
    /**
     * Display banner keys whose loadAd arrived before SDK initialization. It is only read or
     * changed while holding displayBannerLock.
     */
    private val pendingLoadPlacements: MutableSet<String> = mutableSetOf()

    /**
     * The factory is fetched on the first display banner creation, not when this object is first
     * touched.
     */
    private val unitFactoryLazy = lazy { AdUnitFactoryProvider.get() }

    private val initializationListener = object : SdkInitializationListener {
        override fun onInitializationSucceed() {
            loadPendingAds()
        }

        // On failure the queued placements stay in pendingLoadPlacements, and a later successful
        // initialization still loads them.
        override fun onInitializationFailed(errorCode: Int, errorMessage: String) {
            // Do nothing
        }
    }

    /**
     * The listener is registered the first time this object is accessed, so queued loads are
     * flushed by the next successful initialization.
     */
    init {
        OblatecSDK.addOnInitializationListener(initializationListener)
    }

    private fun getUnitFactory(): AdUnitFactory {
        return unitFactoryLazy.value
    }

    /**
     * Create an audio banner ad for the given placement ID.
     *
     * @param activity The activity to be associated with the ad.
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun createAudioBannerAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.AudioBannerAd, placementID)
    }

    /**
     * Create an audio icon ad for the given placement ID.
     *
     * @param activity The activity to be associated with the ad.
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun createAudioIconAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.AudioIconAd, placementID)
    }

    /**
     * Create a display banner ad for the given placement ID.
     *
     * @param activity The activity to be associated with the ad.
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun createDisplayBannerAd(activity: Activity, placementID: String): View? {
        // The whole lookup, replacement and creation runs under the lock. Two concurrent calls for
        // the same key therefore cannot both create a unit.
        synchronized(displayBannerLock) {
            val isSdkInitialized = SdkState.instance.isInitialized()

            val existingUnit = displayBannerUnits[placementID]
            if (existingUnit != null) {
                // Activities are compared by identity. The same activity gets the existing view
                // back. A different activity causes the old unit to be removed and replaced by a
                // unit bound to the new one.
                if (existingUnit.activity === activity) {
                    AppLogger.warn("createDisplayBannerView() called when view already created - current state: ${existingUnit.state}")
                    AppLogger.info("Returning existing DisplayBanner view for ${describePlacement(placementID)}.")
                    return existingUnit.existingDisplayBannerView
                }
                existingUnit.removeAd()
                displayBannerUnits.remove(placementID)
            }

            // Before initialization the unit is still created, using the application context for
            // setup. Only loading is deferred, through pendingLoadPlacements.
            if (!isSdkInitialized) {
                OblatecSDK.oblatecSDKCore.initDi(activity.applicationContext)
                AppLogger.warn("Created new DisplayBannerAdUnit for placementID ${describePlacement(placementID)} on hold, waiting for a successful init")
            } else {
                AppLogger.info("Creating display banner view for placement: ${describePlacement(placementID)}")
            }
            // The factory receives the base ID without the "*instance" suffix, but the map is
            // keyed by the full string. "abc*1" and "abc*2" are therefore two separate units for
            // placement "abc".
            val actualId = extractPlacementId(placementID)
            val adUnit = getUnitFactory().create(activity, actualId)
            displayBannerUnits[placementID] = adUnit
            // New units take the listener current at creation time. setDisplayListener later
            // updates all registered units.
            adUnit.setListener(displayListener)
            if (isSdkInitialized) {
                AppLogger.debug("Created new DisplayBannerAdUnit for ${describePlacement(placementID)}.")
            }
            return adUnit.createDisplayBannerView()
        }
    }

    /**
     * Create a rewarded audio banner ad for the given placement ID.
     *
     * @param activity The activity to be associated with the ad.
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun createRewardedAudioBannerAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.RewardedAudioBannerAd, placementID)
    }

    /**
     * Create a rewarded audio icon ad for the given placement ID.
     *
     * @param activity The activity to be associated with the ad.
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun createRewardedAudioIconAd(activity: Activity, placementID: String) {
        createAdUnit(activity, AdType.RewardedAudioIconAd, placementID)
    }

    /**
     * Destroys the ad unit for the given [placementID].
     *
     * This function ensures that all resources associated with the ad unit are properly released.
     * It flags the ad unit for destruction, removes it from the ad manager, and releases its resources.
     * If the ad unit is currently playing, it attempts to remove the ad first.
     *
     * @param placementID The unique identifier for the placement associated with the ad unit to be destroyed.
     */
    @JvmStatic
    fun destroyAdUnit(placementID: String) {
        // Destruction runs asynchronously on the SDK main dispatcher, so this call returns before
        // the unit is gone. isPlacementExist can still return true right after it.
        scope.launch {
            // The audio registry is checked first. If a key exists in both registries, only the
            // audio unit is destroyed here.
            val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
            if (adUnit == null) {
                synchronized(displayBannerLock) {
                    val existingUnit = displayBannerUnits[placementID]
                    if (existingUnit != null) {
                        AppLogger.info("Destroying ad unit for ${describePlacement(placementID)}.")
                        existingUnit.destroyAd()
                        displayBannerUnits.remove(placementID)
                        // The key is also dropped from the pending set. Otherwise, a new unit
                        // created later under the same key would be loaded on initialization
                        // without its own loadAd call.
                        pendingLoadPlacements.remove(placementID)
                        return@launch
                    }
                }
                AppLogger.warn("destroyAdUnit failed, ${describePlacement(placementID)} has not been created.")
                return@launch
            }

            // Order matters: flag, stop playback and wait, release, then unregister. The unit
            // stays in adUnits until it has been released.
            adUnit.flagForDestruction()

            // If ad is playing, attempt to remove it first
            if (adUnit.isPlaying()) {
                adUnit.removeAd()
                // wait till ad is removed completely
                adUnit.removeAdJob?.join()
            }

            // Release resources of ad unit
            adUnit.release()

            // Safely remove from manager
            synchronized(adUnitsLock) {
                adUnits.remove(placementID)
            }
        }
    }

    /**
     * Check if an ad is available for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @return True if an ad is available, false otherwise.
     */
    @JvmStatic
    fun isAdAvailable(placementID: String): Boolean {
        // Only the map read is done under the lock. The unit's own method is called after the lock
        // is released.
        val existingUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (existingUnit != null) {
            return existingUnit.isAdAvailable()
        }
        synchronized(displayBannerLock) {
            val existingUnit = displayBannerUnits[placementID]
            if (existingUnit != null) {
                val isAdAvailable = existingUnit.isAdAvailable()
                if (isAdAvailable) {
                    AppLogger.info("Ad is available for ${describePlacement(placementID)}.")
                } else {
                    AppLogger.warn("Ad is not available for ${describePlacement(placementID)}.")
                }
                return isAdAvailable
            }
        }
        AppLogger.warn("IsAdAvailable failed, ${describePlacement(placementID)} has not been created.")
        return false
    }

    /**
     * Check if an ad is cached for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @return True if an ad is cached, false otherwise.
     */
    @JvmStatic
    fun isAdCached(placementID: String): Boolean {
        // Existence and the lookup below are separate locked reads. A unit destroyed in between
        // makes this return false.
        if (!isPlacementExist(placementID)) {
            AppLogger.warn("IsAdCached failed, placement doesn't exist")
            return false
        }

        val existingUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (existingUnit != null) {
            return existingUnit.isAdCached()
        }
        synchronized(displayBannerLock) {
            val existingUnit = displayBannerUnits[placementID]
            if (existingUnit != null) {
                return existingUnit.isAdCached()
            }
        }
        return false
    }

    /**
     * Check if any audio ad is playing.
     *
     * @return True if an audio ad is playing, false otherwise.
     */
    @JvmStatic
    fun isAnyAudioAdPlaying(): Boolean {
        // The lock is held for the whole iteration, so units cannot be added or removed while it
        // runs.
        synchronized(adUnitsLock) {
            for (unit in adUnits.values) {
                if (unit.isStartedPlaying()) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Check if an audio ad is playing for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @return True if an audio ad is playing, false otherwise.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun isAudioAdPlaying(placementID: String): Boolean {
        if (!isPlacementExist(placementID)) {
            AppLogger.warn("IsAdPlaying failed, placement doesn't exist")
            return false
        }

        // Display banner keys pass the existence check above but return false here, because only
        // the audio registry is consulted.
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] } ?: return false

        // With the immediate dispatcher, a caller already on that dispatcher's thread runs the
        // block in place instead of waiting on itself. Any other thread blocks until the block has
        // run there. runBlocking throws InterruptedException if the blocked thread is interrupted.
        return runBlocking(OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER.immediate) {
            adUnit.isPlaying()
        }
    }

    /**
     * Check if a placement exists for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @return True if a placement exists, false otherwise.
     */
    @JvmStatic
    fun isPlacementExist(placementID: String): Boolean {
        synchronized(adUnitsLock) {
            if (adUnits.containsKey(placementID)) {
                return true
            }
        }
        synchronized(displayBannerLock) {
            if (displayBannerUnits.containsKey(placementID)) {
                return true
            }
        }
        return false
    }

    /**
     * Load an ad for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun loadAd(placementID: String) {
        // If the placementID corresponds to a DisplayAdBanner, then handle it here
        synchronized(displayBannerLock) {
            val existingDisplayBannerAdUnit = displayBannerUnits[placementID]
            if (existingDisplayBannerAdUnit != null) {
                // Before initialization a load is queued once per key. A repeated call while the
                // key is still queued reports an error through the unit instead of queuing it
                // twice. Either way nothing is loaded yet.
                if (!SdkState.instance.isInitialized()) {
                    if (pendingLoadPlacements.contains(placementID)) {
                        AppLogger.warn("Another loadAd is triggered and waiting for a response.")
                        existingDisplayBannerAdUnit.triggerMultipleLoadAdCallsDuringHoldError()
                    } else {
                        AppLogger.warn("SDK is not initialized. Ad unit creation and Ad load will be done automatically after a successful initialization.")
                        pendingLoadPlacements.add(placementID)
                    }
                    return
                }

                AppLogger.info("Loading ad for ${describePlacement(placementID)}.")
                // This method acts only on display banner units; keys found only in adUnits are
                // not loaded here.
                existingDisplayBannerAdUnit.loadAd()
            } else {
                AppLogger.warn("loadAd failed, ${describePlacement(placementID)} has not been created.")
            }
        }
    }

    /**
     * Remove the ad for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun removeAd(placementID: String) {
        val existingUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (existingUnit != null) {
            existingUnit.removeAd()
            return
        }
        synchronized(displayBannerLock) {
            val existingDisplayBannerAdUnit = displayBannerUnits[placementID]
            if (existingDisplayBannerAdUnit != null) {
                AppLogger.info("Removing ad for ${describePlacement(placementID)}.")
                existingDisplayBannerAdUnit.removeAd()
                return
            }

            AppLogger.warn("removeAd failed, ${describePlacement(placementID)} has not been created.")
        }
    }

    /**
     * Resume the ad for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     */
    @JvmStatic
    fun resumeAd(placementID: String) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("ResumeAd failed, placement doesn't exist")
            return
        }

        adUnit.resumeAd()
    }

    /**
     * Sets adapter information for the given placement ID.
     *
     * This function modifies the adapter settings for the given placement ID.
     * The adapter information includes mediation name, version, and adapter version.
     *
     * @param placementID The placement ID of the ad whose adapter information needs to be set.
     * @param mediationName The name of the mediation (e.g., Google AdMob).
     * @param mediationVersion The version of the mediation SDK.
     * @param adapterVersion The version of the adapter used for mediation.
     */
    @JvmStatic
    fun setAdapterInformation(
        placementID: String,
        mediationName: String,
        mediationVersion: String,
        adapterVersion: String
    ) {
        // Adapter information is applied only to display banner units. Audio unit keys fall into
        // the warning branch.
        val adapterInformation = AdapterInformation(mediationName, mediationVersion, adapterVersion)

        synchronized(displayBannerLock) {
            val existingUnit = displayBannerUnits[placementID]
            if (existingUnit == null) {
                AppLogger.warn("setAdapterInformation failed, ${describePlacement(placementID)} has not been created.")
                return
            }
            existingUnit.setAdapterInformation(adapterInformation)
            AppLogger.info("Adapter information set for ${describePlacement(placementID)}: $adapterInformation")
        }
    }

    /**
     * Set the audio listener for all audio ad units.
     *
     * @param adListener The audio listener.
     */
    @JvmStatic
    fun setAudioListener(adListener: AdListener?) {
        // The field is stored first so units created later receive it in createAdUnit. It is then
        // pushed to every unit already registered.
        audioListener = adListener
        synchronized(adUnitsLock) {
            for (unit in adUnits.values) {
                unit.setAudioAdListener(adListener)
            }
        }
        AppLogger.info("Audio listener set")
    }

    /**
     * Set the audio-only animation color for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @param hexColor The hex color of the animation.
     */
    @JvmStatic
    fun setAudioOnlyAnimationColor(placementID: String, hexColor: String) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetAudioOnlyAnimation failed, placement doesn't exist")
            return
        }

        adUnit.getVisualizationManager().setAudioOnlyAnimationColor(hexColor)
    }

    /**
     * Set the audio-only background color for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @param hexColor The hex color of the background.
     */
    @JvmStatic
    fun setAudioOnlyBackgroundColor(placementID: String, hexColor: String) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetAudioOnlyBackground failed, placement doesn't exist")
            return
        }

        adUnit.getVisualizationManager().setAudioOnlyBackgroundColor(hexColor)
    }

    /**
     * Set whitelisted activities for auto-resume ads for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @param activities The list of whitelisted activities.
     */
    @JvmStatic
    fun setAutoResumeAdsActivitiesList(placementID: String, activities: List<Class<out Activity>>) {
        val existingUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (existingUnit != null) {
            // Converting to a set drops duplicate activity classes.
            existingUnit.setWhitelistedActivities(activities.toSet())
            return
        }
        AppLogger.warn("setAutoResumeAdsActivitiesList failed, ${describePlacement(placementID)} has not been created.")
    }

    /**
     * Set the banner position for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @param position The banner position.
     */
    @JvmStatic
    fun setBannerPosition(placementID: String, position: BannerPosition) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetBannerPosition failed, placement doesn't exist")
            return
        }

        adUnit.setBannerPosition(position)
    }

    /**
     * Set a custom tag for the given placement ID.
     *
     * @param placementID The placement ID of the ad.
     * @param tag The custom tag.
     */
    @JvmStatic
    fun setCustomTag(placementID: String, tag: String) {
        val existingUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (existingUnit != null) {
            existingUnit.setCustomTag(tag)
            return
        }
        synchronized(displayBannerLock) {
            val existingDisplayBannerAdUnit = displayBannerUnits[placementID]
            if (existingDisplayBannerAdUnit != null) {
                AppLogger.info("Setting custom tag for ${describePlacement(placementID)}: $tag")
                existingDisplayBannerAdUnit.setCustomTag(tag)
                return
            }
            AppLogger.warn("setCustomTag failed, ${describePlacement(placementID)} has not been created.")
        }
    }

    /**
     * Sets listener to events from the DisplayBanner Ads
     *
     * @param displayListener
     */
    @JvmStatic
    fun setDisplayListener(displayListener: DisplayListener?) {
        // Stored for display banners created later, then applied to every registered unit.
        this.displayListener = displayListener

        synchronized(displayBannerLock) {
            for (unit in displayBannerUnits.values) {
                unit.setListener(displayListener)
            }
        }
        AppLogger.info("Display listener set")
    }

    /**
     * Sets icon action button position
     *
     * @param placementID
     * @param position
     */
    @JvmStatic
    fun setIconActionButtonPosition(placementID: String, position: ActionButtonPosition) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetIconActionButtonPosition failed, placement doesn't exist")
            return
        }

        adUnit.setIconActionButtonPosition(position)
    }

    /**
     * Sets icon position
     *
     * @param placementID
     * @param iconPosition
     * @param xOffset
     * @param yOffset
     */
    @JvmStatic
    fun setIconPosition(placementID: String, iconPosition: IconPosition, xOffset: Int, yOffset: Int) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetIconPosition failed, placement doesn't exist")
            return
        }

        adUnit.setIconPosition(iconPosition, xOffset, yOffset)
    }

    /**
     * Sets the icon rect for the given placement ID.
     */
    @JvmStatic
    fun setIconRect(
        placementID: String,
        leftFrac: Float,
        bottomFrac: Float,
        rightFrac: Float,
        topFrac: Float,
        iconPositionOrdinal: Int
    ) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("setIconRect failed, placement doesn't exist")
            return
        }

        adUnit.setIconRect(leftFrac, bottomFrac, rightFrac, topFrac, iconPositionOrdinal)
    }

    /**
     * Sets icon size
     *
     * @param placementID
     * @param size
     */
    @JvmStatic
    fun setIconSize(placementID: String, size: Int) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetIconSize failed, placement doesn't exist")
            return
        }

        adUnit.setIconSize(size)
    }

    /**
     * Set progress bar color
     *
     * @param placementID
     * @param hexColor
     */
    @JvmStatic
    fun setProgressBarColor(placementID: String, hexColor: String) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetProgressBar failed, placement doesn't exist")
            return
        }

        adUnit.getVisualizationManager().setProgressBarColor(hexColor)
    }

    /**
     * Sets rewarded popup banner position
     *
     * @param placementID
     * @param bannerPosition
     */
    @JvmStatic
    fun setRewardedPopupBannerPosition(placementID: String, bannerPosition: BannerPosition) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetRewardedPopupBannerPosition failed, placement doesn't exist")
            return
        }

        adUnit.setRewardedPopupBannerPosition(bannerPosition)
    }

    /**
     * Set rewarded popup icon position
     *
     * @param placementID
     * @param iconPosition
     * @param xOffset
     * @param yOffset
     */
    @JvmStatic
    fun setRewardedPopupIconPosition(placementID: String, iconPosition: IconPosition, xOffset: Int, yOffset: Int) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetRewardedPopupIconPosition failed, placement doesn't exist")
            return
        }

        adUnit.setRewardedPopupIconPosition(iconPosition, xOffset, yOffset)
    }

    /**
     * Sets rewarded popup type
     *
     * @param placementID
     * @param type
     */
    @JvmStatic
    fun setRewardedPopupType(placementID: String, type: PopUpType) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SetRewardedPopupType failed, placement doesn't exist")
            return
        }

        adUnit.setRewardedPopUpType(type)
    }

    /**
     * Shows ad
     *
     * @param placementID
     */
    @JvmStatic
    fun showAd(placementID: String) {
        val existingUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (existingUnit != null) {
            existingUnit.showAd()
            return
        }
        synchronized(displayBannerLock) {
            val existingDisplayBannerAdUnit = displayBannerUnits[placementID]
            if (existingDisplayBannerAdUnit != null) {
                AppLogger.info("Showing ad for ${describePlacement(placementID)}.")
                existingDisplayBannerAdUnit.showAd()
                return
            }

            AppLogger.warn("showAd failed, ${describePlacement(placementID)} has not been created.")
        }
    }

    /**
     * Suspends ad unit, similar to pause
     *
     * @param placementID
     */
    @JvmStatic
    fun suspendAd(placementID: String) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("SuspendAd failed, placement doesn't exist")
            return
        }

        adUnit.suspendAd()
    }

    /**
     * This function tracks if Ad show was blocked
     *
     * @param placementID
     */
    @JvmStatic
    fun trackAdShowBlocked(placementID: String) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("TrackAdShowBlocked failed, placement doesn't exist")
            return
        }

        adUnit.trackAdShowBlocked()
    }

    /**
     * Tracks a rewarded offer for the given placement ID
     *
     * @param placementID
     */
    @JvmStatic
    fun trackRewardedOffer(placementID: String) {
        val adUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (adUnit == null) {
            AppLogger.warn("TrackRewardedOffer failed, placement doesn't exist")
            return
        }

        adUnit.trackRewardedOffer()
    }

    /**
     * A unit already registered under this key and bound to the same activity is kept. A unit
     * bound to another activity is released and replaced.
     */
    private fun createAdUnit(activity: Activity, adType: AdType, placementID: String) {
        val existingUnit = synchronized(adUnitsLock) { adUnits[placementID] }
        if (existingUnit != null) {
            // Only the activity is compared, not adType. Creating a different ad type for the same
            // key and activity keeps the existing unit.
            if (existingUnit.activityRef.get() === activity) {
                return
            }
            existingUnit.release()
            synchronized(adUnitsLock) { adUnits.remove(placementID) }
        }

        synchronized(adUnitsLock) {
            // Create & register ad unit in adUnits
            AdUnit(activity, adType, placementID).also { unit ->
                adUnits[placementID] = unit
                // Each new unit receives the audio listener current at creation time.
                unit.setAudioAdListener(audioListener)
            }
        }
    }

    /**
     * Returns the part before the first "*". For example, "abc*2" becomes "abc", "a*b*c" becomes
     * "a", and "abc" is returned unchanged.
     */
    private fun extractPlacementId(placementId: String): String {
        return if (placementId.contains("*")) placementId.split("*").first() else placementId
    }

    /**
     * Formats keys for log messages. For example, "abc*2" becomes "placementID: abc, instance(2)".
     * Segments after the second are ignored.
     */
    private fun describePlacement(placementId: String): String {
        return if (placementId.contains("*")) {
            val splits = placementId.split("*")
            "placementID: ${splits[0]}, instance(${splits[1]})"
        } else {
            "placementID: $placementId"
        }
    }

    private fun loadPendingAds() {
        synchronized(displayBannerLock) {
            // Iterates over a copy because entries are removed from pendingLoadPlacements inside
            // the loop. Removing from the set being iterated would throw
            // ConcurrentModificationException.
            val pendingPlacements = pendingLoadPlacements.toSet()
            pendingPlacements.forEach { placement ->
                val existingDisplayBannerAdUnit = displayBannerUnits[placement]
                // Keys whose unit is no longer registered are skipped and stay in the pending set.
                if (existingDisplayBannerAdUnit != null) {
                    AppLogger.debug("Created new DisplayBannerAdUnit for ${describePlacement(placement)}.")
                    AppLogger.info("Loading ad for ${describePlacement(placement)}.")
                    existingDisplayBannerAdUnit.loadAd()
                    pendingLoadPlacements.remove(placement)
                }
            }
        }
    }
}
