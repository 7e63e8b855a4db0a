/*
 * Runs the AscendX interstitial adapter against a local PrebidServer that serves configured bids
 * and counts log requests. Tests cover load, show and close, input checks and failure logging, and
 * the floor, fetch and ad-unit helpers on LevelPlayCustomBase. The server and settings are static
 * and built by the first @Before, so every test shares one initialised adapter. Auctions complete
 * asynchronously, so waits use MainLooper.until with a timeout instead of fixed idling.
 */
package com.ironsource.adapters.custom.ascendx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;

import localhost.PrebidServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class AscendXLevelPlayTest {
    /**
     * Static because JUnit builds a new instance per test; the server and initialised adapter
     * outlive each instance.
     */
    private static PrebidServer server;
    private static NetworkSettings settings;
    private final Recorder recorder = new Recorder(false);
    private Activity activity;

    @Before
    public void initOnce() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first test to run starts the server and initialises the adapter.
        if (server == null) {
            server = new PrebidServer();
            // Prebid must point at the local auction URL before init, so every request from the
            // adapter goes to this server.
            PrebidMobile.setCustomServerUrl(server.getAuctionUrl());
            AscendXCustomAdapter adapter = new AscendXCustomAdapter();
            adapter.init(new AdData(null, Map.of("appId", "lp-account")), activity, recorder.listener(NetworkInitializationListener.class, "init"));
            // Waits up to 10000 ms for init success.
            MainLooper.until(() -> recorder.heard("init: onInitSuccess()"), 10000);
            // The appId passed to init becomes the Prebid server account id.
            assertEquals("lp-account", PrebidMobile.getPrebidServerAccountId());
            settings = new NetworkSettings("AscendX", adapter);
            // The recorder belongs to this instance, so clearing it keeps the init call out of the
            // first test's expected list.
            recorder.calls.clear();
        }
    }

    @Test
    public void interstitialLoadsShowsThroughDelegateAndCloses() {
        // A single bid priced 2.0, above the 1.5 floor below, so the auction can fill.
        server.setBids(server.bid("lp", 2.0, "<p>ad</p>", null, null));
        AscendXCustomInterstitial interstitial = new AscendXCustomInterstitial(settings);
        // fetch "true" is needed; without it the "nofetch" case in the next test ends as No fill.
        AdData ad = new AdData(null, Map.of("adUnitId", "lp-unit", "floorPrice", "1.5", "fetch", "true"));
        InterstitialAdListener listener = recorder.listener(InterstitialAdListener.class, "ad");
        interstitial.loadAd(ad, (Context) activity, listener);
        MainLooper.until(() -> recorder.heard("ad: onAdLoadSuccess()"), 10000);
        assertTrue(interstitial.isAdAvailable(ad));
        interstitial.showAd(ad, activity, listener);
        MainLooper.idleFor(50);
        // InterstitialView.showing is the view currently on screen, so click and close act on the
        // displayed ad.
        InterstitialView.showing.click();
        InterstitialView.showing.close();
        MainLooper.until(() -> recorder.heard("ad: onAdClosed()"), 5000);
        // After close the ad is no longer available, so the next show needs a new load.
        assertFalse(interstitial.isAdAvailable(ad));
        interstitial.destroyAd(ad);
        // onAdOpened is recorded before onAdShowSuccess for this adapter.
        assertEquals(List.of("ad: onAdLoadSuccess()", "ad: onAdOpened()", "ad: onAdShowSuccess()", "ad: onAdClicked()",
                "ad: onAdClosed()"), recorder.calls);
    }

    @Test
    public void mistakesAndFailuresReportTheirErrorsAndLogAllButNoFill() {
        // The server's /log count is shared across tests, so only growth from this baseline is
        // checked.
        int logs = server.count("/log");
        AscendXCustomInterstitial interstitial = new AscendXCustomInterstitial(settings);
        // Show before any load fails with code 4.
        interstitial.showAd(new AdData(null, Map.of()), activity, recorder.listener(InterstitialAdListener.class, "early"));
        interstitial.loadAd(new AdData(null, Map.of("adUnitId", "")), (Context) activity, recorder.listener(InterstitialAdListener.class, "empty"));
        // A floor that is not a number fails with code 9.
        interstitial.loadAd(new AdData(null, Map.of("adUnitId", "u", "floorPrice", "cheap")), (Context) activity,
                recorder.listener(InterstitialAdListener.class, "floor"));
        // A valid unit and floor without a fetch flag ends as NO_FILL with code 8.
        interstitial.loadAd(new AdData(null, Map.of("adUnitId", "u", "floorPrice", "1")), (Context) activity,
                recorder.listener(InterstitialAdListener.class, "nofetch"));
        assertEquals(List.of(
                "early: onAdShowFailed(4, Failed to show ad: Interstitial not initialized. loadAd() has not been called yet.)",
                "empty: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 7, Ad unit id is empty)",
                "floor: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 9, Floor price is empty or invalid)",
                "nofetch: onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 8, No fill)"), recorder.calls);
        // The four failures add exactly two /log requests; the wait is followed by a 300 ms idle
        // to confirm that no more arrive late.
        MainLooper.until(() -> server.count("/log") == logs + 2, 5000);
        MainLooper.idleFor(300);
        assertEquals(logs + 2, server.count("/log"));
    }

    @Test
    public void floorAndFetchParsingAndLoadCompletionSignal() throws Exception {
        // The floor string is trimmed before parsing; a blank string yields null rather than an
        // error.
        assertEquals(Double.valueOf(0.75), LevelPlayCustomBase.getFloorPrice(new AdData(null, Map.of("floorPrice", " 0.75 "))));
        assertNull(LevelPlayCustomBase.getFloorPrice(new AdData(null, Map.of("floorPrice", " "))));
        // A missing fetch key reads as FALSE, and "TRUE" reads as TRUE regardless of case.
        assertEquals(Boolean.FALSE, LevelPlayCustomBase.getFetchFlag(new AdData(null, Map.of())));
        assertEquals(Boolean.TRUE, LevelPlayCustomBase.getFetchFlag(new AdData(null, Map.of("fetch", "TRUE"))));
        // An adUnitId in the third AdData map wins over the fallback; without it the fallback
        // "own" is returned.
        assertEquals("gpid", LevelPlayCustomBase.getMediationAdUnitId(new AdData(null, Map.of(), Map.of("adUnitId", "gpid")), "own"));
        assertEquals("own", LevelPlayCustomBase.getMediationAdUnitId(new AdData(null, Map.of(), Map.of()), "own"));

        // A caller that waits for the load wakes once the load has ended.
        Semaphore signal = new Semaphore(0);
        // The waiter blocks until the load signals completion, then records its own entry after
        // the load callback.
        Thread waiter = new Thread(() -> {
            LevelPlayCustomBase.waitForAdLoadComplete(signal);
            recorder.record("load complete");
        });
        waiter.start();
        server.setBids(server.bid("w", 2.0, "<p>ad</p>", null, null));
        LevelPlayCustomInterstitialManager manager = new LevelPlayCustomInterstitialManager(new AscendXCustomInterstitial(settings));
        // This manager overload takes the semaphore that loadAd signals when the load ends.
        manager.loadAd(new AdData(null, Map.of("adUnitId", "w-unit", "floorPrice", "1", "fetch", "true")), activity,
                recorder.listener(InterstitialAdListener.class, "w"), signal);
        MainLooper.until(() -> !waiter.isAlive(), 10000);
        assertEquals(List.of("w: onAdLoadSuccess()", "load complete"), recorder.calls);
        // No permit is left over once the waiter has woken.
        assertEquals(0, signal.availablePermits());
    }
}
