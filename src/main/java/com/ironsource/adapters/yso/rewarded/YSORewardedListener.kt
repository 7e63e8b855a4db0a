/*
 * Turns YsoNetwork load and display callbacks for one rewarded ad into RewardedVideoAdListener
 * events, and on load sets or clears the owning adapter's availability flag through a weak
 * reference. It differs from the interstitial listener only at close, where the reward depends on
 * the completion flag.
 */
package com.ironsource.adapters.yso.rewarded

import android.view.View
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError
import java.lang.ref.WeakReference

class YSORewardedListener(private val listener: RewardedVideoAdListener,
                          private val adapter: WeakReference<YSORewardedAdapter>) : YsoNetwork.ActionLoad, YsoNetwork.ActionDisplay {

    /**
     * On Load Callback from YSO
     */
    override fun onLoad(error: YNEnumActionError) {
        if (error == YNEnumActionError.None) {
            IronLog.ADAPTER_CALLBACK.verbose()
            adapter.get()?.setRewardedAdAvailability(true)
            listener.onAdLoadSuccess()
        } else {
            IronLog.ADAPTER_CALLBACK.error("Failed to load, error code = ${error.ordinal}, error = ${error.name}")
            // A failed load clears the flag, so isAdAvailable reports false even if an earlier
            // load had succeeded.
            adapter.get()?.setRewardedAdAvailability(false)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, error.ordinal, error.name)
        }
    }

    /**
     * On Display Callback from YSO
     */
    override fun onDisplay(view: View?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    /**
     * On Click Callback from YSO
     */
    override fun onClick() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * On Close Callback from YSO
     */
    override fun onClose(display : Boolean, complete : Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        if (!display) {
            IronLog.ADAPTER_CALLBACK.error("Ad failed to display")
            // display false is reported as show failure 1000, with no reward or close event.
            listener.onAdShowFailed(1000, "Ad failed to display")
        } else {
            // The reward comes before onAdClosed and only when the close reports completion; a
            // displayed but incomplete ad gives a close with no reward.
            if (complete) {
                listener.onAdRewarded()
            }
            listener.onAdClosed()
        }
    }
}
