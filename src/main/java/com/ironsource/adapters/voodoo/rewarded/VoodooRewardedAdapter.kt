/*
 * Loads and shows Voodoo rewarded ads for LevelPlay from a bid's server data. loadAd builds the
 * SDK's fullscreen ad for the current activity with a VoodooRewardedListener made from LevelPlay's
 * listener, then starts a bid load. showAd plays the ad only once it reports ready, and destroyAd
 * releases it. Bidding tokens come from the shared VoodooAdapter, and failures carry codes 1000
 * (no ad instance), 1001 (not ready) and 1002 (no server data).
 */
package com.ironsource.adapters.voodoo.rewarded

import android.app.Activity
import android.content.Context

import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnLoadTimeout
import io.adn.sdk.publisher.AdnSdk

internal class VoodooRewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<VoodooAdapter>(networkSettings) {
    private var rewardedAd: AdnFullscreenAd? = null
    private var rewardedAdListener: VoodooRewardedListener? = null

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val placementId = adData.getString("placementId")
        IronLog.ADAPTER_API.verbose(String.format("placementId = %s", placementId.orEmpty()))

        // takeIf turns an empty serverData into null, so null and "" both reach the 1002 branch.
        // The let block never yields null, because apply returns its non-null ad and
        // onAdLoadFailed returns Unit.
        adData.serverData?.takeIf(String::isNotEmpty)?.let { serverData ->
            val activity = ContextProvider.getInstance().currentActiveActivity
            // The wrapper is kept in a field next to the ad, and destroyAd drops both.
            val adListener = VoodooRewardedListener(listener)
            rewardedAdListener = adListener
            rewardedAd = AdnSdk.getRewardedAdInstance(activity, adListener)

            // apply returns its non-null receiver, so the 1000 failure fires only when
            // getRewardedAdInstance gave no ad.
            rewardedAd?.apply {
                load(
                    AdnAdRequest.AdBidRequest(
                        AdnAdPlacement.REWARDED,
                        serverData,
                        AdnLoadTimeout.MEDIATION
                    )
                )
            } ?: listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                1000,
                "Ad is null"
            )
        } ?: run {
            IronLog.INTERNAL.error("serverData is empty")
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                1002,
                "serverData is empty"
            )
        }
    }

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose()
        if (isAdAvailable(adData)) {
            // isAdAvailable already requires a non-null, ready ad, so 1001 covers both a missing
            // ad and an unready one.
            rewardedAd?.show() ?: listener.onAdShowFailed(1000, "Ad is null")
        } else {
            listener.onAdShowFailed(1001, "Ad not available")
        }
    }

    /**
     * A null ad gives null == true, which is false.
     */
    override fun isAdAvailable(adData: AdData): Boolean = rewardedAd?.isReady == true

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()

        rewardedAd?.destroy()
        // After this, isAdAvailable stays false until the next load, so showAd answers 1001.
        rewardedAd = null
        rewardedAdListener = null
    }

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // The token is asked for the REWARDED placement. The run block fires only when no network
        // adapter is set, since collectBiddingData returns Unit.
        networkAdapter?.collectBiddingData(biddingDataCallback, AdnAdPlacement.REWARDED)
            ?: run {
                IronLog.INTERNAL.error("Network adapter is null")
                biddingDataCallback.onFailure("Network adapter is null")
            }
    }
}
