/*
 * Exercises the Line Ads Network custom adapter: key checks on init, interstitial and rewarded
 * flows, and how FiveAd load errors map to LevelPlay errors. One adapter and its NetworkSettings
 * are shared by every unit a test builds, and each test asserts the full ordered list of recorded
 * callbacks. FiveAdFullScreen.latest exposes the ad object a unit created, so tests fire its view
 * events by hand after idling the looper.
 */
package com.ironsource.adapters.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdFullScreen;
import com.ironsource.adapters.custom.lineadsnetwork.LineAdsNetworkCustomAdapter;
import com.ironsource.adapters.custom.lineadsnetwork.LineAdsNetworkCustomInterstitial;
import com.ironsource.adapters.custom.lineadsnetwork.LineAdsNetworkCustomRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LineAdsNetworkTest {
    private final Recorder recorder = new Recorder(false);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LineAdsNetworkCustomAdapter adapter = new LineAdsNetworkCustomAdapter();
    private final NetworkSettings settings = new NetworkSettings("LineAdsNetwork", adapter);

    /**
     * Both keys are passed as strings; is_test is checked as text, not as a boolean value.
     */
    private void init(String appId, String isTest) {
        adapter.init(new AdData(null, Map.of("app_id", appId, "is_test", isTest)), activity,
                recorder.listener(NetworkInitializationListener.class, "init"));
    }

    @Test
    public void initChecksKeysThenInitsFiveOnce() {
        // An empty app_id fails before is_test is checked; "yes" is rejected, and "TRUE" is
        // accepted, so the comparison ignores case.
        init("", "true");
        init("10001", "yes");
        init("10001", "TRUE");
        // A later valid init still reports success, but the config asserted below keeps "10001"
        // and isTest true from the first successful init.
        init("20002", "false");
        assertEquals(List.of(
                "init: onInitFailed(1002, parameter app_id is mandatory parameter.)",
                "init: onInitFailed(1002, parameter is_test should be either 'true' or 'false'.)",
                "init: onInitSuccess()", "init: onInitSuccess()"), recorder.calls);
        assertEquals("10001", FiveAd.getConfig().appId);
        assertTrue(FiveAd.getConfig().isTest);
    }

    @Test
    public void interstitialLoadsShowsAndReportsItsEvents() {
        LineAdsNetworkCustomInterstitial interstitial = new LineAdsNetworkCustomInterstitial(settings);
        AdData slot = new AdData(null, Map.of("slot_id", "s1"));
        interstitial.loadAd(slot, (Context) activity, recorder.listener(InterstitialAdListener.class, "load"));
        MainLooper.idleFor(50);
        // The ad must be available once the load success has been delivered.
        assertTrue(interstitial.isAdAvailable(slot));
        interstitial.showAd(slot, activity, recorder.listener(InterstitialAdListener.class, "show"));
        // The looper is idled again so the ad object exists before its view listener is read.
        MainLooper.idleFor(50);
        FiveAdFullScreen ad = FiveAdFullScreen.latest;
        // Unlike the YSO and Chartboost units, show events go to the show listener:
        // onAdShowSuccess first, then impression as onAdOpened, click and close.
        ad.getViewEventListener().onFiveAdImpression(ad);
        ad.getViewEventListener().onFiveAdClick(ad);
        ad.getViewEventListener().onFiveAdClose(ad);
        assertEquals(List.of("load: onAdLoadSuccess()", "show: onAdShowSuccess()", "show: onAdOpened()",
                "show: onAdClicked()", "show: onAdClosed()"), recorder.calls);
    }

    @Test
    public void rewardedRewardsOnCloseOnlyAfterTheVideoPlayedThrough() {
        LineAdsNetworkCustomRewardedVideo rewarded = new LineAdsNetworkCustomRewardedVideo(settings);
        AdData slot = new AdData(null, Map.of("slot_id", "r1"));
        for (boolean watched : new boolean[]{true, false}) {
            rewarded.loadAd(slot, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "load"));
            MainLooper.idleFor(50);
            // Each pass uses its own show tag, so the expected list shows which pass produced each
            // callback.
            rewarded.showAd(slot, activity, recorder.listener(RewardedVideoAdListener.class, watched ? "watched" : "closed early"));
            MainLooper.idleFor(50);
            FiveAdFullScreen ad = FiveAdFullScreen.latest;
            if (watched) {
                // View-through yields onAdEnded at once; the reward is then emitted on close, just
                // before onAdClosed.
                ad.getViewEventListener().onFiveAdViewThrough(ad);
            }
            // In the second pass the ad closes without a view-through, so no reward appears, and
            // the first pass's view-through does not carry over.
            ad.getViewEventListener().onFiveAdClose(ad);
        }
        assertEquals(List.of("load: onAdLoadSuccess()", "watched: onAdShowSuccess()", "watched: onAdEnded()",
                "watched: onAdRewarded()", "watched: onAdClosed()",
                "load: onAdLoadSuccess()", "closed early: onAdShowSuccess()", "closed early: onAdClosed()"), recorder.calls);
    }

    @Test
    public void loadAndShowMistakesAndFiveErrorMapping() {
        LineAdsNetworkCustomInterstitial interstitial = new LineAdsNetworkCustomInterstitial(settings);
        // Show without a load fails with 1000 because no ad object exists yet.
        interstitial.showAd(new AdData(null, Map.of()), activity, recorder.listener(InterstitialAdListener.class, "show"));
        MainLooper.idleFor(50);
        // An empty slot_id fails with 1002 and makes no SDK request.
        interstitial.loadAd(new AdData(null, Map.of("slot_id", "")), (Context) activity,
                recorder.listener(InterstitialAdListener.class, "empty"));
        InterstitialAdListener listener = recorder.listener(InterstitialAdListener.class, "load");
        for (FiveAdErrorCode code : new FiveAdErrorCode[]{FiveAdErrorCode.NO_AD, FiveAdErrorCode.NETWORK_ERROR}) {
            // A new unit for each code, so one load's state cannot affect the next.
            LineAdsNetworkCustomInterstitial unit = new LineAdsNetworkCustomInterstitial(settings);
            unit.loadAd(new AdData(null, Map.of("slot_id", "s")), (Context) activity, listener);
            // The unit is itself the FiveAd load listener; NO_AD maps to NO_FILL, while
            // NETWORK_ERROR becomes internal, both with code 1000 and the enum name as message.
            unit.onFiveAdLoadError(FiveAdFullScreen.latest, code);
        }
        assertEquals(List.of(
                "show: onAdShowFailed(1000, FiveAdInterstitial object unexpectedly null)",
                "empty: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, parameter slot_id is mandatory parameter.)",
                "load: onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 1000, NO_AD)",
                "load: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1000, NETWORK_ERROR)"), recorder.calls);
    }
}
