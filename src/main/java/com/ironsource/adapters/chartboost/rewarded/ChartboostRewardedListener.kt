/*
 * Maps each Chartboost rewarded callback onto at most one call on the wrapped LevelPlay listener
 * and keeps no other state. Load results are split into no-fill and internal errors. A show is
 * reported only when it fails. The recorded impression reports the ad as opened, the earned reward
 * as rewarded and the dismissal as closed.
 */
package com.ironsource.adapters.chartboost.rewarded

import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog

/**
 * Forwards one Chartboost rewarded ad's callbacks to the mediation rewarded listener.
 */
class ChartboostRewardedListener(private val listener: RewardedVideoAdListener) : RewardedCallback {

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        if (error == null) {
            IronLog.ADAPTER_CALLBACK.verbose()
            listener.onAdLoadSuccess()
        } else {
            IronLog.ADAPTER_CALLBACK.error("Failed to load, error = ${error.code}")
            // Only NO_AD_FOUND counts as no-fill; every other cache code is internal. The code
            // goes on as its enum ordinal and name, so the number follows the enum's declaration
            // order.
            val errorType = if (error.code == CacheError.Code.NO_AD_FOUND) {
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            } else {
                AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            }
            listener.onAdLoadFailed(errorType, error.code.ordinal, error.code.name)
        }
    }

    /**
     * Only logged. Opening is reported later, from onImpressionRecorded.
     */
    override fun onAdRequestedToShow(event: ShowEvent) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    /**
     * A successful show calls nothing here; the listener hears of it through onImpressionRecorded.
     */
    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error != null) {
            IronLog.ADAPTER_CALLBACK.error("Failed to show, error = ${error.code}")
            listener.onAdShowFailed(error.code.ordinal, error.code.name)
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    /**
     * The click error is ignored, so a click is reported even when ClickError is non-null.
     */
    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onRewardEarned(event: RewardEvent) {
        // The reward amount is only logged; the listener is told of the reward without it.
        IronLog.ADAPTER_CALLBACK.verbose("reward = ${event.reward}")
        listener.onAdRewarded()
    }

    override fun onAdDismiss(event: DismissEvent) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
