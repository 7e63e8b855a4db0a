/*
 * Checks three failure paths of ironSource adapters for networks that were never initialized: a
 * bidding token request, a Chartboost init missing a key, and a YSO interstitial whose display is
 * closed without being shown. Each listener writes to one Recorder, so the final list also fixes
 * the order of the callbacks.
 */
package com.ironsource.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.ironsource.adapters.chartboost.ChartboostAdapter;
import com.ironsource.adapters.yso.YSOAdapter;
import com.ironsource.adapters.yso.interstitial.YSOInterstitialAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;
import com.ysocorp.ysonetwork.YsoNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** In a process of its own: no network SDK has been inited here. */
@RunWith(RobolectricTestRunner.class)
public class AdapterErrorPathsTest {

    @Test
    public void tokenBeforeInitMissingKeysAndAnAdNotDisplayedFail() {
        Recorder recorder = new Recorder(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSOAdapter yso = new YSOAdapter();
        yso.collectBiddingData(recorder.listener(BiddingDataCallback.class, "token"));
        // Only "appId" is given, and the failure code 1002 lists both required params.
        new ChartboostAdapter().init(new AdData(null, Map.of("appId", "a")), activity,
                recorder.listener(NetworkInitializationListener.class, "chartboost"));

        YSOInterstitialAdapter unit = new YSOInterstitialAdapter(new NetworkSettings("YSO", yso));
        AdData ad = new AdData("bid", Map.of("placementKey", "k"));
        unit.loadAd(ad, (Context) activity, recorder.listener(InterstitialAdListener.class, "yso"));
        // The load success is reported asynchronously, so the looper idles before showing.
        MainLooper.idleFor(50);
        unit.showAd(ad, activity, recorder.listener(InterstitialAdListener.class, "show"));
        // The network's display listener reports a close without a display, which the adapter
        // turns into a show failure with 1000 instead of a close.
        YsoNetwork.getDisplayListener().onClose(false, false);
        assertEquals(List.of("token: onFailure(Token is empty)",
                "chartboost: onInitFailed(1002, Missing params - appId, appSignature)",
                "yso: onAdLoadSuccess()", "yso: onAdShowFailed(1000, Ad failed to display)"), recorder.calls);
    }
}
