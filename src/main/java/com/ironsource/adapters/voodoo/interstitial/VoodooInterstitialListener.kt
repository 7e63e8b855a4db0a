/*
 * Translates the ad SDK's fullscreen-ad callbacks into calls on the mediation
 * InterstitialAdListener and logs each one. Load and show failures pass the SDK's error code and
 * message through unchanged. The impression callback, not onAdShown, is the one that reports the
 * ad as opened.
 */
package com.ironsource.adapters.voodoo.interstitial

import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog

import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnFullscreenAdListener

/**
 * A new instance is created for each loadAd, and it wraps the listener that loadAd received.
 */
internal class VoodooInterstitialListener(private val listener: InterstitialAdListener) :
    AdnFullscreenAdListener {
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
        // The error type comes from VoodooAdapter.getLoadError, while the code and message are
        // forwarded as they are.
        listener.onAdLoadFailed(VoodooAdapter.getLoadError(error), error.errorCode, error.errorMessage)
    }

    /**
     * This callback only logs; opening is reported from onAdImpression instead.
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
        // Show failures forward only the code and message, with no error type.
        listener.onAdShowFailed(error.errorCode, error.errorMessage)
    }

    /**
     * The impression is what the mediation layer sees as the ad opening.
     */
    override fun onAdImpression(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: AdnAdInfo?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
