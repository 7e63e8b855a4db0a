/*
 * Covers the TorneRel custom adapter: one-time init and consent mapping, the interstitial,
 * rewarded and banner units, and the reflection helpers. Each unit reaches the shared adapter
 * through NetworkSettings. The SDK classes' latest instances let tests read what the adapter
 * configured and fire the SDK listeners by hand; each test asserts the ordered list of recorded
 * callbacks.
 */
package com.ironsource.adapters.custom.tornerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;
import com.tornerel.tax.api.OnTorneRelInterstitialListener;
import com.tornerel.tax.api.OnTorneRelRewardListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.api.TorneRelBannerAds;
import com.tornerel.tax.api.TorneRelInterstitialAds;
import com.tornerel.tax.api.TorneRelRewardedAds;
import com.tornerel.tax.core.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TorneRelTest {
    private final Recorder recorder = new Recorder(false);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TorneRelCustomAdapter adapter = new TorneRelCustomAdapter();
    private final NetworkSettings settings = new NetworkSettings("TorneRel", adapter);

    @Test
    public void initsOnceAnswersEveryCallAndMapsConsent() {
        adapter.init(new AdData(null, Map.of("appKey", "first")), activity, recorder.listener(NetworkInitializationListener.class, "init"));
        // The second init still answers onInitSuccess, but the SDK keeps the first app key, so
        // only the first init configures TorneRelAds.
        adapter.init(new AdData(null, Map.of("appKey", "second")), activity, recorder.listener(NetworkInitializationListener.class, "init"));
        assertEquals(List.of("init: onInitSuccess()", "init: onInitSuccess()"), recorder.calls);
        assertEquals("first", TorneRelAds.appKey);
        assertEquals(TorneRelConstants.CHANNEL, TorneRelAds.channel);
        // Consent is inverted: false is stored as 1 and true as 0.
        adapter.setConsent(false);
        assertEquals(Integer.valueOf(1), TorneRelAds.lgpdConsent);
        adapter.setConsent(true);
        assertEquals(Integer.valueOf(0), TorneRelAds.lgpdConsent);
    }

    @Test
    public void interstitialReportsOneClickAndLoadFailures() {
        TorneRelCustomInterstitial interstitial = new TorneRelCustomInterstitial(settings);
        AdData placement = new AdData(null, Map.of("placementId", "i1"));
        // Show before load records nothing; the expected list has no "early" entry.
        interstitial.showAd(placement, activity, recorder.listener(InterstitialAdListener.class, "early"));
        interstitial.loadAd(placement, (Context) activity, recorder.listener(InterstitialAdListener.class, "ad"));
        MainLooper.idleFor(50);
        assertTrue(interstitial.isAdAvailable(placement));
        // The interstitial request carries the same channel constant as init.
        assertEquals(TorneRelConstants.CHANNEL, TorneRelInterstitialAds.latest.getChannel());
        interstitial.showAd(placement, activity, recorder.listener(InterstitialAdListener.class, "show"));
        assertTrue(TorneRelInterstitialAds.latest.isShown());
        OnTorneRelInterstitialListener events = TorneRelInterstitialAds.latest.getListener();
        events.onAdShown();
        // Two SDK clicks produce a single onAdClicked.
        events.onAdClicked();
        events.onAdClicked();
        events.onAdClosed();
        // After close the ad is no longer available.
        assertFalse(interstitial.isAdAvailable(placement));
        // An empty placementId ends as NO_FILL 1001 "No fill", delivered only after the looper is
        // idled.
        interstitial.loadAd(new AdData(null, Map.of("placementId", "")), (Context) activity,
                recorder.listener(InterstitialAdListener.class, "empty"));
        MainLooper.idleFor(50);
        assertEquals(List.of("ad: onAdLoadSuccess()", "ad: onAdOpened()", "ad: onAdClicked()", "ad: onAdClosed()",
                "empty: onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 1001, No fill)"), recorder.calls);
        // NETWORK_ERROR maps to an internal error type.
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                ErrorUtils.getType(new TorneRelAdError(TorneRelAdError.NETWORK_ERROR, "offline")));
    }

    @Test
    public void rewardedReportsVideoAndReward() {
        TorneRelCustomRewardedVideo rewarded = new TorneRelCustomRewardedVideo(settings);
        AdData placement = new AdData(null, Map.of("placementId", "r1"));
        rewarded.loadAd(placement, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "ad"));
        MainLooper.idleFor(50);
        rewarded.showAd(placement, activity, recorder.listener(RewardedVideoAdListener.class, "show"));
        OnTorneRelRewardListener events = TorneRelRewardedAds.latest.getListener();
        // Video start and completion map to onAdStarted and onAdEnded, and the SDK reward to
        // onAdRewarded, all on the listener given to loadAd.
        events.onVideoStart();
        events.onVideoCompleted();
        events.onRewarded(new TorneRelRewardedAds.RewardItem("coins", 5));
        events.onAdClosed();
        assertEquals(List.of("ad: onAdLoadSuccess()", "ad: onAdStarted()", "ad: onAdEnded()", "ad: onAdRewarded()",
                "ad: onAdClosed()"), recorder.calls);
    }

    @Test
    public void bannerSizeFollowsIronSourceSize() {
        TorneRelCustomBanner banner = new TorneRelCustomBanner(settings);
        banner.loadAd(new AdData(null, Map.of("placementId", "b")), activity, ISBannerSize.BANNER,
                recorder.listener(BannerAdListener.class, "banner"));
        // The size is chosen as soon as loadAd is called, before idling: BANNER becomes 320x50,
        // and auto refresh is turned off.
        assertSame(AdSize.Banner_320_50, TorneRelBannerAds.latest.getAdSize());
        assertFalse(TorneRelBannerAds.latest.isAutoRefresh());
        MainLooper.idleFor(50);
        assertTrue(recorder.calls.get(0).startsWith("banner: onAdLoadSuccess(android.view.View"));
        banner.loadAd(new AdData(null, Map.of("placementId", "b")), activity, ISBannerSize.RECTANGLE,
                recorder.listener(BannerAdListener.class, "rectangle"));
        // RECTANGLE becomes 300x250.
        assertSame(AdSize.Banner_300_250, TorneRelBannerAds.latest.getAdSize());
    }

    @Test
    public void reflectionHelpersFindAndCallPublicMethods() {
        StringBuilder target = new StringBuilder();
        // hasApi is true only when the target has a public method with that name and parameter
        // types; a null target or an empty name gives false.
        assertTrue(TorneRelReflectionUtils.hasApi(target, "append", String.class));
        assertFalse(TorneRelReflectionUtils.hasApi(target, "appendAll", String.class));
        assertFalse(TorneRelReflectionUtils.hasApi(null, "append", String.class));
        assertFalse(TorneRelReflectionUtils.hasApi(target, ""));
        // invoke returns true only when the method was found and called; failed lookups call
        // nothing, so the builder holds just "a".
        assertTrue(TorneRelReflectionUtils.invoke(target, "append", new Class[]{String.class}, "a"));
        assertFalse(TorneRelReflectionUtils.invoke(target, "appendAll", new Class[]{String.class}, "b"));
        assertFalse(TorneRelReflectionUtils.invoke(null, "append", new Class[]{String.class}, "c"));
        assertEquals("a", target.toString());
    }
}
