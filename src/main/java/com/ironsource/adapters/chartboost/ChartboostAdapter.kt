/*
 * LevelPlay adapter for Chartboost. init reads appId and appSignature from the network's ad data
 * and starts Chartboost with the application context. The result reaches the optional init
 * listener as success or a numbered failure. collectBiddingData answers a bidding request straight
 * from Chartboost's current bidder token. The companion holds the adapter version and one
 * Mediation object built from it and the LevelPlay SDK version.
 */
package com.ironsource.adapters.chartboost

import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter

/**
 * LevelPlay network adapter for Chartboost: starts the Chartboost SDK with the network's appId and
 * appSignature, tells Chartboost who mediates its ads and hands its bidder token to the ad units.
 */
class ChartboostAdapter : LevelPlayBaseAdapter() {

    companion object {
        private const val ADAPTER_VERSION = "5.0.0"

        /**
         * Built once, when the companion initializes, and shared by every reader of
         * ChartboostAdapter.mediation.
         */
        val mediation = Mediation("LevelPlay", LevelPlay.getSdkVersion(), ADAPTER_VERSION)
    }

    override fun getAdapterVersion(): String = ADAPTER_VERSION

    override fun getNetworkSDKVersion(): String = Chartboost.getSDKVersion()

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        val appId = adData.getString("appId")
        val appSignature = adData.getString("appSignature")
        // Only appId is logged; orEmpty keeps a missing value from printing as null.
        IronLog.ADAPTER_API.verbose("appId = ${appId.orEmpty()}")
        // Both values are required, and an empty string counts as missing. Failure is reported
        // with code 1002, and Chartboost is not started. With a null listener, nothing is
        // reported.
        if (appId.isNullOrEmpty() || appSignature.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Missing params - appId, appSignature")
            listener?.onInitFailed(1002, "Missing params - appId, appSignature")
            return
        }
        // The callback's error is null on success. Any non-null error becomes a failure with code
        // 1000.
        Chartboost.startWithAppId(context.applicationContext, appId, appSignature) { error ->
            if (error == null) {
                listener?.onInitSuccess()
            } else {
                IronLog.ADAPTER_CALLBACK.error("Init failed - $error")
                listener?.onInitFailed(1000, error)
            }
        }
    }

    /**
     * Answers with the Chartboost bidder token, or fails when the SDK has none yet.
     */
    fun collectBiddingData(biddingDataCallback: BiddingDataCallback) {
        // The token is read synchronously. A null or empty token fails the request; otherwise the
        // single map key "token" carries it.
        val token = Chartboost.getBidderToken()
        if (token.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Token is empty")
            biddingDataCallback.onFailure("Token is empty")
            return
        }
        IronLog.ADAPTER_API.verbose("token = $token")
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }
}
