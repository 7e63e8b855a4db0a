/*
 * Turns YsoNetwork load and display callbacks for one interstitial into InterstitialAdListener
 * events, and on load updates the owning adapter's availability flag. One instance is made per
 * loadAd and serves both that load and the later show.
 */
package com.ironsource.adapters.yso.interstitial

import android.view.View
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError
import java.lang.ref.WeakReference

class YSOInterstitialListener(private val listener: InterstitialAdListener,
                              private val adapter: WeakReference<YSOInterstitialAdapter>) : YsoNetwork.ActionLoad, YsoNetwork.ActionDisplay {

    /**
     * On Load Callback from YSO
     */
    override fun onLoad(error: YNEnumActionError) {
        if (error == YNEnumActionError.None) {
            IronLog.ADAPTER_CALLBACK.verbose()
            // The flag is set before onAdLoadSuccess, so a show started from that callback already
            // sees the ad as available.
            adapter.get()?.setInterstitialAdAvailability(true)
            listener.onAdLoadSuccess()
        } else {
            // Any error other than None is reported with the enum's ordinal as the error code and
            // its name as the message.
            IronLog.ADAPTER_CALLBACK.error("Failed to load, error code = ${error.ordinal}, error = ${error.name}")
            adapter.get()?.setInterstitialAdAvailability(false)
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
        // A close with display false means the ad never appeared, so it becomes show failure 1000
        // instead of a close; complete is ignored for interstitials.
        if (!display) {
            IronLog.ADAPTER_CALLBACK.error("Ad failed to display")
            listener.onAdShowFailed(1000, "Ad failed to display")
        } else {
            listener.onAdClosed()
        }
    }
}
