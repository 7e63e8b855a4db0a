/*
 * Loads and shows YSO rewarded ads for LevelPlay by placement key, keeping availability in a local
 * flag instead of asking the SDK. loadAd hands the bid's server data and a fresh
 * YSORewardedListener to YsoNetwork, and showAd reuses that listener for the show. The flag is
 * cleared on each load, show and destroy, and it turns true only through
 * setRewardedAdAvailability. Bidding tokens come from the shared YSOAdapter.
 */
package com.ironsource.adapters.yso.rewarded

import android.app.Activity
import android.content.Context
import com.ironsource.adapters.yso.YSOAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo
import com.ysocorp.ysonetwork.YsoNetwork
import java.lang.ref.WeakReference

class YSORewardedAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseRewardedVideo<YSOAdapter>(networkSettings) {

    /**
     * Nothing in this class sets it true; only setRewardedAdAvailability can.
     */
    private var isAdAvailableFlag : Boolean = false
    private var rewardedAdListener: YSORewardedListener? = null

    /**
     * Loads a rewarded ad using the server data of the bid.
     */
    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val placementKey = adData.getString("placementKey")
        IronLog.ADAPTER_API.verbose("placementKey = ${placementKey.orEmpty()}")

        val serverData = adData.getServerData()
        // A null or empty serverData fails with 1002 and leaves the flag and listener as they
        // were.
        if (serverData.isNullOrEmpty()){
            val errorTag = "serverData is empty"
            IronLog.INTERNAL.error(errorTag)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorTag)
            return
        }

        setRewardedAdAvailability(false)

        // Each load replaces the previous listener. The weak reference does not keep this adapter
        // reachable.
        rewardedAdListener = YSORewardedListener(listener, WeakReference(this))
        YsoNetwork.rewardedLoad(placementKey, serverData, rewardedAdListener)
    }

    /**
     * Shows a rewarded ad.
     */
    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        val placementKey = adData.getString("placementKey")
        IronLog.ADAPTER_API.verbose("placementKey = ${placementKey.orEmpty()}")

        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad not available")
            return
        }

        // Clearing the flag before the show makes a second showAd for the same load fail with
        // 1001.
        setRewardedAdAvailability(false)

        YsoNetwork.rewardedShow(placementKey, rewardedAdListener, activity)
    }

    /**
     * Whether there is an ad available for the adapter.
     */
    override fun isAdAvailable(adData: AdData): Boolean {
        return isAdAvailableFlag
    }

    /**
     * Destroys an ad instance.
     */
    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        // Only local state is reset; the SDK is not called. Until the next load, showAd then fails
        // with 1001.
        isAdAvailableFlag = false
        rewardedAdListener = null
    }

    /**
     * Collects the bidding data through the network adapter.
     */
    override fun collectBiddingData(adData: AdData?, context: Context, biddingDataCallback: BiddingDataCallback) {
        // The run block fires only when no network adapter is set, since collectBiddingData
        // returns Unit.
        getNetworkAdapter()?.collectBiddingData(biddingDataCallback) ?: run {
            IronLog.INTERNAL.error("Network adapter is null")
            biddingDataCallback.onFailure("Network adapter is null")
        }
    }

    internal fun setRewardedAdAvailability(isAvailable: Boolean) {
        isAdAvailableFlag = isAvailable
    }
}
