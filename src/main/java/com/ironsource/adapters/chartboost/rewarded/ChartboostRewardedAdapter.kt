/*
 * Adapts Chartboost rewarded ads to the LevelPlay rewarded-video lifecycle. loadAd builds a
 * Rewarded object for the location in the ad data and caches it, passing the bid payload when
 * server data is present. showAd plays that object only when isAdAvailable finds it cached, and
 * destroyAd drops it. The single rewardedAd field is the shared state, so each load replaces the
 * previous ad. Bidding data is delegated to the network adapter.
 */
package com.ironsource.adapters.chartboost.rewarded

import android.app.Activity
import android.content.Context

import com.chartboost.sdk.ads.Rewarded
import com.ironsource.adapters.chartboost.ChartboostAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

class ChartboostRewardedAdapter(
    networkSettings: NetworkSettings
) : LevelPlayBaseRewardedVideo<ChartboostAdapter>(networkSettings) {

    /**
     * Most recent ad from loadAd; null before any load and after destroyAd, which makes
     * isAdAvailable return false.
     */
    private var rewardedAd: Rewarded? = null

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {

        val location = adData.getString("adLocation")
        IronLog.ADAPTER_API.verbose("adLocation = ${location.orEmpty()}")

        // A null or empty location fails the load with code 1002 before any ad object is built, so
        // an earlier rewardedAd is left in place.
        if (location.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Missing param - adLocation")
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002,
                "Missing param - adLocation"
            )
            return
        }

        val bidData = adData.serverData

        val rewardedListener = ChartboostRewardedListener(listener)
        rewardedAd = Rewarded(
            location,
            rewardedListener,
            ChartboostAdapter.mediation
        )

        // Missing or empty server data means a plain cache; otherwise the bid payload is handed to
        // cache.
        if (bidData.isNullOrEmpty()) {
            rewardedAd?.cache()
        } else {
            rewardedAd?.cache(bidData)
        }
    }

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose()

        // Checking the cache state first reports code 1001 instead of calling show on an uncached
        // or null ad.
        if (!isAdAvailable(adData)) {
            IronLog.INTERNAL.error("Ad is not available")
            listener.onAdShowFailed(1001, "Ad is not available")
            return
        }

        rewardedAd?.show()
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        return rewardedAd?.isCached() == true
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        rewardedAd = null
    }

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // The local copy lets the null check smart-cast before delegating.
        val networkAdapter = networkAdapter
        if (networkAdapter == null) {
            IronLog.INTERNAL.error("Network adapter is null")
            biddingDataCallback.onFailure("Network adapter is null")
            return
        }
        networkAdapter.collectBiddingData(biddingDataCallback)
    }

}
