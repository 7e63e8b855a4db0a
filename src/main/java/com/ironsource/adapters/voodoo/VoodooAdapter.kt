package com.ironsource.adapters.voodoo

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnSdk

/**
 * LevelPlay network adapter for Voodoo: inits the Voodoo SDK, hands its bidding tokens to the ad units and
 * maps its load errors.
 */
class VoodooAdapter : LevelPlayBaseAdapter() {

    companion object {
        /**
         * A no-fill error is reported as no fill, any other as an internal error.
         */
        fun getLoadError(error: AdnAdError): AdapterErrorType =
            if (error.errorCode == AdnAdError.NO_FILL) {
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            } else {
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            }
    }

    override fun getAdapterVersion(): String = BuildConfig.VERSION_NAME

    override fun getNetworkSDKVersion(): String = AdnSdk.getSdkVersion()

    override fun init(adData: AdData, context: Context, listener: NetworkInitializationListener?) {
        IronLog.ADAPTER_API.verbose()
        AdnSdk.initialize(context.applicationContext)
        listener?.onInitSuccess()
    }

    /**
     * Answers with the Voodoo bidding token for the placement, or fails when the SDK has none yet.
     */
    fun collectBiddingData(biddingDataCallback: BiddingDataCallback, placement: AdnAdPlacement) {
        val token = AdnSdk.getBidToken(placement)
        if (token.isNullOrEmpty()) {
            IronLog.INTERNAL.error("Token is empty")
            biddingDataCallback.onFailure("Token is empty")
            return
        }
        IronLog.ADAPTER_API.verbose("token = $token")
        biddingDataCallback.onSuccess(mapOf("token" to token))
    }
}
