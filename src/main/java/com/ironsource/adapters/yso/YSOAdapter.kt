package com.ironsource.adapters.yso

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter
import com.ysocorp.ysonetwork.YsoNetwork

/**
 * LevelPlay network adapter for YSO: inits the YSO SDK and hands its bidding token to the ad units.
 */
class YSOAdapter : LevelPlayBaseAdapter() {

    override fun getAdapterVersion(): String = BuildConfig.VERSION_NAME

    override fun getNetworkSDKVersion(): String = YsoNetwork.getVersion()

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        IronLog.ADAPTER_API.verbose()
        YsoNetwork.initialize(context.applicationContext)
        listener?.onInitSuccess()
    }

    /**
     * Answers with the YSO bidding token, or fails when the SDK has none yet.
     */
    fun collectBiddingData(biddingDataCallback: BiddingDataCallback) {
        val token = YsoNetwork.getSignal()
        if (token.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Token is empty")
            biddingDataCallback.onFailure("Token is empty")
            return
        }
        IronLog.ADAPTER_API.verbose("token = $token")
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }
}
