/*
 * Connects the PubMatic OpenWrap SDK to LevelPlay mediation. It starts the SDK once per process,
 * passes on a child-directed metadata flag and builds bidding tokens. The init state lives in the
 * companion object, so every adapter instance shares one InitState, one AtomicBoolean guard and
 * one queue of waiting listeners. A call to init checks its parameters and answers at once if the
 * outcome is already known; otherwise it queues its listener. Only the first caller starts
 * OpenWrapSDK.initialize, whose callback sets the state and drains the queue. collectBiddingData
 * depends on that order and refuses to build a token until init has succeeded.
 */
package com.ironsource.adapters.pubmatic

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.metadata.MetaData
import com.ironsource.mediationsdk.metadata.MetaDataUtils
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBAdFormat
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.signal.POBBiddingHost
import com.pubmatic.sdk.openwrap.core.signal.POBSignalConfig
import com.pubmatic.sdk.openwrap.core.signal.POBSignalGenerator
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class PubMaticAdapter : LevelPlayBaseAdapter() {

    companion object {
        /**
         * The state moves from NONE to IN_PROGRESS when the first init starts the SDK, then to
         * SUCCESS or FAILED from the SDK callback; nothing here moves it back.
         */
        enum class InitState {
            INIT_STATE_NONE,
            INIT_STATE_IN_PROGRESS,
            INIT_STATE_SUCCESS,
            INIT_STATE_FAILED
        }

        private const val GitHash = "b492f96"
        val BIDDING_HOST = POBBiddingHost.UNITYLEVELPLAY

        /**
         * Flipped only once and never reset, so the SDK is started at most once per process and a
         * failed start is not retried.
         */
        private val wasInitCalled = AtomicBoolean(false)
        private var initState = InitState.INIT_STATE_NONE
        /**
         * Holds the listeners of callers that arrived before the outcome was known. Iteration
         * works on a snapshot, so an init call adding to the list while it is drained cannot break
         * the forEach.
         */
        private val initCallbackListeners = CopyOnWriteArrayList<NetworkInitializationListener>()

        @JvmStatic
        fun getLoadError(error: POBError): AdapterErrorType {
            // Only code 1002 maps to no-fill, and every other code maps to an internal error. For
            // example, code 1001 becomes ADAPTER_ERROR_TYPE_INTERNAL.
            return if (error.errorCode == 1002) {
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            } else {
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            }
        }

        @JvmStatic
        fun networkAdapterVersion() = "5.10.0"
    }

    override fun getAdapterVersion(): String {
        return networkAdapterVersion()
    }

    override fun getNetworkSDKVersion(): String {
        return OpenWrapSDK.getVersion()
    }

    override fun init(
        adData: AdData,
        context: Context,
        networkInitializationListener: NetworkInitializationListener?,
    ) {
        //  PublisherId
        val publisherId = adData.getString("publisherId")
        if (publisherId.isNullOrEmpty()) {
            val errorMsg = String.format("Missing params - %s", "publisherId")
            IronLog.INTERNAL.error(errorMsg)

            networkInitializationListener?.onInitFailed(1002, errorMsg)
            return
        }

        //  ProfileID
        val profileId = adData.getString("profileId")?.toIntOrNull()
        if (profileId == null) {
            val errorMsg = String.format("Missing params - %s", "profileId")
            IronLog.INTERNAL.error(errorMsg)

            networkInitializationListener?.onInitFailed(1002, errorMsg)
            return
        }


        // A known outcome is replayed at once and the listener is never queued. Because parameter
        // checks run first, a call with bad parameters still fails even after a successful start.
        when (initState) {
            InitState.INIT_STATE_SUCCESS -> {
                networkInitializationListener?.onInitSuccess()
                return
            }

            InitState.INIT_STATE_FAILED -> {
                val errorMsg = "PubMatic sdk init failed"
                IronLog.INTERNAL.error(errorMsg)
                networkInitializationListener?.onInitFailed(1000, errorMsg)
                return
            }

            else -> {
            }
        }

        // The listener is queued before the guard check, so the first caller is notified by the
        // same drain as every later caller.
        if (initState == InitState.INIT_STATE_NONE || initState == InitState.INIT_STATE_IN_PROGRESS) {
            networkInitializationListener?.let {
                initCallbackListeners.add(it)
            }
        }

        // Only the caller that flips the flag from false to true starts the SDK. Later callers
        // only wait in the queue, and their publisherId and profileId are ignored.
        if (wasInitCalled.compareAndSet(false, true)) {
            initState = InitState.INIT_STATE_IN_PROGRESS
            IronLog.ADAPTER_API.verbose(
                String.format(
                    "publisherId = %s, profileId = %s",
                    publisherId,
                    profileId
                )
            )
            if (isAdaptersDebugEnabled()) {
                OpenWrapSDK.setLogLevel(OpenWrapSDK.LogLevel.Debug)
            }
            // The single parsed profile id is passed as a one-element list.
            val openWrapSDKConfig = OpenWrapSDKConfig.Builder(publisherId, listOf(profileId)).build()
            OpenWrapSDK.initialize(
                context.applicationContext,
                openWrapSDKConfig,
                object : OpenWrapSDKInitializer.Listener {
                    override fun onSuccess() {
                        onInitializationSuccess()
                    }

                    override fun onFailure(error: POBError) {
                        onInitializationFailure(error)
                    }

                }
            )
        }
    }

    private fun onInitializationSuccess() {
        IronLog.ADAPTER_CALLBACK.verbose("Initialization success")
        // The state is set before listeners run, so a listener that calls init or
        // collectBiddingData from its callback already sees SUCCESS.
        initState = InitState.INIT_STATE_SUCCESS
        initCallbackListeners.forEach { it.onInitSuccess() }
        // Clearing after the drain means each queued listener is told only once.
        initCallbackListeners.clear()
    }

    private fun onInitializationFailure(error: POBError) {
        IronLog.ADAPTER_CALLBACK.error(
            String.format(
                "PubMatic sdk init failed - errorMessage = %s, errorCode = %s",
                error.errorMessage,
                error.errorCode
            )
        )

        // FAILED is permanent here, so later init calls get error 1000 rather than this SDK error
        // code.
        initState = InitState.INIT_STATE_FAILED
        initCallbackListeners.forEach { it.onInitFailed(error.errorCode, error.errorMessage) }
        initCallbackListeners.clear()
    }

    override fun setMetaData(key: String?, values: MutableList<String>?) {
        // Only the first value is used, and any later entries are ignored.
        if (!values.isNullOrEmpty() && values[0] != null) {
            IronLog.ADAPTER_API.verbose(String.format("key = %s, value = %s", key ?: "", values[0]))
            // The string is first converted to a boolean metadata value. isValidMetaData then
            // accepts it only under the LevelPlay_ChildDirected key.
            val mdValue = MetaDataUtils.formatValueForType(
                values[0],
                MetaData.MetaDataValueTypes.META_DATA_VALUE_BOOLEAN
            )
            if (MetaDataUtils.isValidMetaData(key, "LevelPlay_ChildDirected", mdValue)) {
                val isCoppa = MetaDataUtils.getMetaDataBooleanValue(mdValue)
                setCOPPAValue(isCoppa)
            }
        }
    }

    private fun setCOPPAValue(isCoppa: Boolean) {
        IronLog.ADAPTER_API.verbose(String.format("isCoppa = %s", isCoppa))
        OpenWrapSDK.setCoppa(isCoppa)
    }

    internal fun collectBiddingData(
        context: Context,
        biddingDataCallback: BiddingDataCallback,
        adFormat: POBAdFormat,
    ) {
        // Any state but SUCCESS, including IN_PROGRESS, fails the request at once rather than
        // waiting for init.
        if (initState != InitState.INIT_STATE_SUCCESS) {
            val errorMsg = "returning null as token since init isn't completed"
            IronLog.INTERNAL.verbose(errorMsg)
            biddingDataCallback.onFailure(errorMsg + " - PubMatic")
            return
        }
        val signalConfig = POBSignalConfig.Builder(adFormat).build()
        val token = POBSignalGenerator.generateSignal(
            context.applicationContext,
            BIDDING_HOST,
            signalConfig
        )
        IronLog.ADAPTER_API.verbose(String.format("token = %s", token))
        // The map holds the token under the key "token", and its value type allows null.
        val mapToken = HashMap<String, Any?>()
        mapToken["token"] = token
        biddingDataCallback.onSuccess(mapToken)
    }

    /**
     * Returns false for every ad format.
     */
    override fun isUsingActivityBeforeImpression(adFormat: LevelPlay.AdFormat): Boolean {
        return false
    }
}
