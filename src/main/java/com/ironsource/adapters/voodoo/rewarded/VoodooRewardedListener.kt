/*
 * Translates the ADN SDK's fullscreen ad callbacks into IronSource rewarded video listener calls,
 * logging each one through the adapter callback logger. The only state is the wrapped listener,
 * which every forwarded event reaches directly; nothing is buffered or reordered, so call order
 * follows the ADN SDK.
 */
package com.ironsource.adapters.voodoo.rewarded

import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnFullscreenAdListener

class VoodooRewardedListener(
    private val listener: RewardedVideoAdListener
) : AdnFullscreenAdListener {

    override fun onAdLoaded(adInfo: AdnAdInfo) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadSuccess()
    }

    override fun onAdLoadFailed(error: AdnAdError) {
        IronLog.ADAPTER_CALLBACK.error(
            String.format(
                "Failed to load, errorCode = %s, errorMessage = %s",
                error.errorCode,
                error.errorMessage
            )
        )
        // The error type comes from VoodooAdapter.getLoadError, while the ADN code and message are
        // passed through unchanged.
        listener.onAdLoadFailed(
            VoodooAdapter.getLoadError(error),
            error.errorCode,
            error.errorMessage
        )
    }

    /**
     * Only logs; the opened event is reported from onAdImpression instead.
     */
    override fun onAdShown(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) {
        IronLog.ADAPTER_CALLBACK.error(
            String.format(
                "Failed to show, errorCode = %s, errorMessage = %s",
                error.errorCode,
                error.errorMessage
            )
        )
        // Show failures carry only the ADN code and message, with no mapped error type.
        listener.onAdShowFailed(error.errorCode, error.errorMessage)
    }

    override fun onAdImpression(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdRewarded(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The reward is forwarded without reading anything from adInfo, which may be null here.
        listener.onAdRewarded()
    }

    override fun onAdClosed(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
