/*
 * Drives the adapter's interstitial and rewarded paths end to end against a local ad server. The
 * first @Before initialises the network once, checks that a second init reuses the fetched config,
 * and keeps the server and NetworkSettings in static fields for every later test. Each test tells
 * the server which ad to return, loads through a recorded listener, and idles the main looper
 * until the expected callbacks arrive. A full-screen ad is picked up as the intent the test
 * activity started and is built into a real activity.
 */
package com.ironsource.adapters.custom.valvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.quatebex.testing.Recorder;
import com.valvonex.sdk.ValvonexFullScreenActivity;
import com.valvonex.sdk.ad.WebViewVastAdRenderer;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PageLoadingWebView.class)
public class ValvonexLevelPlayTest {
    /**
     * Static so that the server, its config and the single network init outlive one test instance,
     * since JUnit builds a new instance for each test.
     */
    private static ValvonexAdServer server;
    private static NetworkSettings settings;
    private final Recorder recorder = new Recorder(false);
    private Activity activity;

    @Before
    public void initNetworkOnce() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first test to run sets up the server; later tests reuse it and the settings
        // built here.
        if (server == null) {
            server = new ValvonexAdServer();
            server.setConfig("{}");
            // Points the SDK at the local server before any init, so the config request goes
            // there.
            Config.setServer(server.getUrl());
            VALVONEXCustomAdapter adapter = new VALVONEXCustomAdapter();
            adapter.init(new AdData(null, Map.of("appid", "77")), activity.getApplicationContext(),
                    recorder.listener(NetworkInitializationListener.class, "init"));
            // Init posts work to the main thread, so the looper is idled for up to 15 s until
            // success is recorded.
            MainLooper.until(() -> recorder.heard("init: onInitSuccess()"), 15000);
            // A second adapter instance, initialised from a worker thread with the activity itself
            // as context, must also succeed.
            MainLooper.onWorker(() -> {
                new VALVONEXCustomAdapter().init(new AdData(null, Map.of("appid", "77")), activity,
                        recorder.listener(NetworkInitializationListener.class, "again"));
                return null;
            });
            assertTrue(recorder.heard("again: onInitSuccess()"));
            // The server must still have served its config path exactly once, so the second init
            // did not fetch the config again.
            assertEquals(1, server.count("/vrts/config.vap"));
            settings = new NetworkSettings("VALVONEX", adapter);
            // Drops the init calls so that the first test's assertions see only its own callbacks.
            recorder.calls.clear();
        }
    }

    private ValvonexFullScreenActivity showFullScreen() {
        // peek leaves the intent in place while polling; getNextStartedActivity then takes it, so
        // a later call waits for a newly started one.
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        return Robolectric.buildActivity(ValvonexFullScreenActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        server.setAdResponse(server.houseAd("mraid", "<b>interstitial</b>").toString());
        VALVONEXCustomInterstitial interstitial = new VALVONEXCustomInterstitial(settings);
        AdData zone = new AdData(null, Map.of("zoneid", "3"));
        interstitial.loadAd(zone, activity, recorder.listener(InterstitialAdListener.class, "load"));
        MainLooper.until(() -> recorder.heard("load: onAdLoadSuccess()"), 15000);
        assertTrue(interstitial.isAdAvailable(zone));
        interstitial.showAd(zone, activity, recorder.listener(InterstitialAdListener.class, "show"));
        ValvonexFullScreenActivity fullScreen = showFullScreen();
        MainLooper.until(() -> recorder.heard("load: onAdVisible()"), 10000);
        // Once the ad is visible it is used up, so the zone no longer reports an ad available.
        assertFalse(interstitial.isAdAvailable(zone));
        MainLooper.idleFor(100);
        fullScreen.onBackPressed();
        MainLooper.until(() -> recorder.heard("load: onAdClosed()"), 5000);
        // A separate "show" listener was passed, yet every callback is expected on the load
        // listener; from("load") keeps only those calls, in arrival order.
        assertEquals(List.of("load: onAdLoadSuccess()", "load: onAdShowSuccess()", "load: onAdOpened()",
                "load: onAdVisible()", "load: onAdClosed()"), recorder.from("load"));
    }

    @Test
    public void rewardedRewardsOnVideoCompletion() {
        server.setAdResponse(server.houseAd("vast", "<script>/* player */</script>").toString());
        VALVONEXCustomRewardedVideo rewarded = new VALVONEXCustomRewardedVideo(settings);
        AdData zone = new AdData(null, Map.of("zoneid", "4"));
        // PageLoadingWebView keeps the latest WebView for each interface name in a static map.
        // Keeping this value tells the WebView created by this load apart from one a previous test
        // left under the same name.
        android.webkit.WebView before = PageLoadingWebView.latestWith("ValvonexVASTJS");
        rewarded.loadAd(zone, activity, recorder.listener(RewardedVideoAdListener.class, "load"));
        MainLooper.until(() -> PageLoadingWebView.latestWith("ValvonexVASTJS") != before, 10000);
        // The VAST renderer is the page's JavaScript bridge object; the test calls its methods
        // directly in place of a player script.
        WebViewVastAdRenderer creative = (WebViewVastAdRenderer) shadowOf(PageLoadingWebView.latestWith("ValvonexVASTJS"))
                .getJavascriptInterface("ValvonexVASTJS");
        creative.onVastAdLoaded();
        // Load success is expected only after the renderer reports that the VAST ad loaded.
        MainLooper.until(() -> recorder.heard("load: onAdLoadSuccess()"), 10000);
        rewarded.showAd(zone, activity, recorder.listener(RewardedVideoAdListener.class, "show"));
        showFullScreen();
        MainLooper.idleFor(300);
        creative.onVastAdStarted();
        MainLooper.until(() -> recorder.heard("load: onAdOpened()"), 5000);
        creative.didFinishVideo();
        creative.onVastAdDismissed();
        // Each SDK callback comes on its own thread, so only their arrival is certain, not their order.
        MainLooper.until(() -> recorder.heard("load: onAdRewarded()") && recorder.heard("load: onAdClosed()"), 5000);
    }

    @Test
    public void badZoneIdAndNoFillMapToIronSourceErrors() {
        new VALVONEXCustomInterstitial(settings).loadAd(new AdData(null, Map.of("zoneid", "lobby")), activity,
                recorder.listener(InterstitialAdListener.class, "interstitial"));
        new VALVONEXCustomRewardedVideo(settings).loadAd(new AdData(null, Map.of("zoneid", "")), activity,
                recorder.listener(RewardedVideoAdListener.class, "rewarded"));
        // This response is set after the first two loads, which are expected to fail on their zone
        // ids: "lobby" is not a number and "" is empty. The third load, with zone 5, gets the
        // empty ad list and maps to NO_FILL 1000.
        server.setAdResponse("{\"adList\":[]}");
        new VALVONEXCustomInterstitial(settings).loadAd(new AdData(null, Map.of("zoneid", "5")), activity,
                recorder.listener(InterstitialAdListener.class, "empty"));
        // Waits until all three failures have been recorded; the assertion then expects them in
        // the order the loads were made.
        MainLooper.until(() -> recorder.calls.size() == 3, 15000);
        assertEquals(List.of(
                "interstitial: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, INVALID_PARAM)",
                "rewarded: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, INVALID_PARAM)",
                "empty: onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 1000, NO_FILL)"), recorder.calls);
    }
}
