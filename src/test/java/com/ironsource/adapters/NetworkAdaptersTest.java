/*
 * Drives the YSO, Voodoo, Chartboost and PubMatic adapters through init, load, show and bidding
 * under Robolectric, and checks the exact order of the listener callbacks they produce. Each test
 * hands tagged listeners from one Recorder to the adapters, so callbacks from different listeners
 * land in a single ordered list that is compared with an expected list. SDK-side events are fired
 * by hand through the listener each adapter registered with its SDK, so the order of those manual
 * calls fixes the expected order. After each load the main looper is idled, so load results are
 * recorded before show is called.
 */
package com.ironsource.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.ironsource.adapters.chartboost.ChartboostAdapter;
import com.ironsource.adapters.chartboost.rewarded.ChartboostRewardedAdapter;
import com.ironsource.adapters.pubmatic.PubMaticAdapter;
import com.ironsource.adapters.voodoo.VoodooAdapter;
import com.ironsource.adapters.voodoo.interstitial.VoodooInterstitialAdapter;
import com.ironsource.adapters.voodoo.rewarded.VoodooRewardedAdapter;
import com.ironsource.adapters.yso.YSOAdapter;
import com.ironsource.adapters.yso.interstitial.YSOInterstitialAdapter;
import com.ironsource.adapters.yso.rewarded.YSORewardedAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;
import com.ysocorp.ysonetwork.YsoNetwork;

import io.adn.sdk.publisher.AdnAdError;
import io.adn.sdk.publisher.AdnAdPlacement;
import io.adn.sdk.publisher.AdnFullscreenAd;
import io.adn.sdk.publisher.AdnSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    /**
     * Every listener made by this recorder appends its calls, prefixed with the listener's tag, to
     * the same calls list, so ordering across listeners can be asserted.
     */
    private final Recorder recorder = new Recorder(false);
    /**
     * A real Activity created and set up by Robolectric, passed wherever an adapter needs a
     * Context or an Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The tag becomes the prefix of each recorded call, such as "load: onAdLoadSuccess()".
     */
    private <T> T listener(Class<T> type, String who) {
        return recorder.listener(type, who);
    }

    @Test
    public void ysoInterstitialLoadsShowsOnceAndBids() {
        YSOAdapter network = new YSOAdapter();
        // The network adapter is initialised first and is passed into the unit's NetworkSettings,
        // so the unit reaches it through the settings.
        network.init(new AdData(null, Map.of()), activity, listener(NetworkInitializationListener.class, "init"));
        YSOInterstitialAdapter unit = new YSOInterstitialAdapter(new NetworkSettings("YSO", network));
        AdData ad = new AdData("bid", Map.of("placementKey", "k"));
        unit.loadAd(ad, (Context) activity, listener(InterstitialAdListener.class, "load"));
        MainLooper.idleFor(50);
        // Display events are recorded under "load", not "show", so the YSO interstitial reports
        // show-time events to the listener it kept from loadAd.
        unit.showAd(ad, activity, listener(InterstitialAdListener.class, "show"));
        YsoNetwork.getDisplayListener().onDisplay(null);
        YsoNetwork.getDisplayListener().onClick();
        YsoNetwork.getDisplayListener().onClose(true, false);
        // Once the ad has closed, a second show fails with 1001 "Ad not available", so a shown ad
        // cannot be shown again.
        unit.showAd(ad, activity, listener(InterstitialAdListener.class, "again"));
        // Empty serverData is rejected with an internal 1002 error before any SDK request.
        unit.loadAd(new AdData("", Map.of()), (Context) activity, listener(InterstitialAdListener.class, "empty"));
        unit.collectBiddingData(ad, activity, listener(BiddingDataCallback.class, "bid"));
        // A unit whose NetworkSettings hold no network adapter cannot collect a token and reports
        // "Network adapter is null".
        new YSOInterstitialAdapter(new NetworkSettings("YSO", null)).collectBiddingData(ad, activity,
                listener(BiddingDataCallback.class, "orphan"));
        assertEquals(List.of("init: onInitSuccess()", "load: onAdLoadSuccess()", "load: onAdOpened()",
                "load: onAdClicked()", "load: onAdClosed()", "again: onAdShowFailed(1001, Ad not available)",
                "empty: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, serverData is empty)"), recorder.calls.subList(0, 7));
        // The token value varies between runs, so only the start of the recorded call is checked.
        assertTrue(recorder.calls.get(7).startsWith("bid: onSuccess({token="));
        assertEquals("orphan: onFailure(Network adapter is null)", recorder.calls.get(8));
    }

    @Test
    public void ysoRewardedRewardsOnlyWhenEarned() {
        // The network adapter is never initialised here, and the expected list shows that loads
        // still succeed.
        YSORewardedAdapter unit = new YSORewardedAdapter(new NetworkSettings("YSO", new YSOAdapter()));
        AdData ad = new AdData("bid", Map.of("placementKey", "r"));
        // The first pass closes with the completion flag set and the second without it, so only
        // the first pass should produce onAdRewarded.
        for (boolean complete : new boolean[]{true, false}) {
            unit.loadAd(ad, (Context) activity, listener(RewardedVideoAdListener.class, "load"));
            MainLooper.idleFor(50);
            unit.showAd(ad, activity, listener(RewardedVideoAdListener.class, "show"));
            // onDisplay is never fired, which is why no onAdOpened appears in the expected list.
            YsoNetwork.getDisplayListener().onClose(true, complete);
        }
        assertEquals(List.of("load: onAdLoadSuccess()", "load: onAdRewarded()", "load: onAdClosed()",
                "load: onAdLoadSuccess()", "load: onAdClosed()"), recorder.calls);
    }

    @Test
    public void voodooAdsLoadShowAndMapErrors() {
        VoodooAdapter network = new VoodooAdapter();
        // Init is called with a null listener, so no init callback is recorded in this test.
        network.init(new AdData(null, Map.of()), activity, null);
        com.ironsource.environment.ContextProvider.getInstance().updateActivity(activity);
        VoodooInterstitialAdapter interstitial = new VoodooInterstitialAdapter(new NetworkSettings("Voodoo", network));
        AdData ad = new AdData("bid", Map.of("placementId", "p"));
        // Show before any load fails with 1001 and does not stop the later load from working.
        interstitial.showAd(ad, activity, listener(InterstitialAdListener.class, "early"));
        interstitial.loadAd(ad, (Context) activity, listener(InterstitialAdListener.class, "interstitial"));
        MainLooper.idleFor(50);
        // The interstitial's ad object is captured now, because the rewarded load below replaces
        // AdnSdk.latest.
        AdnFullscreenAd shown = AdnSdk.latest;
        interstitial.showAd(ad, activity, listener(InterstitialAdListener.class, "show"));
        // Impression maps to onAdOpened and close to onAdClosed, both reported to the listener
        // given to loadAd.
        shown.getListener().onAdImpression(shown.getAdInfo());
        shown.getListener().onAdClosed(shown.getAdInfo());
        // NO_FILL maps to ADAPTER_ERROR_TYPE_NO_FILL with code 204, while NETWORK maps to an
        // internal error with code 500, each keeping the SDK message.
        shown.getListener().onAdLoadFailed(new AdnAdError(AdnAdError.NO_FILL, "No fill"));
        shown.getListener().onAdLoadFailed(new AdnAdError(AdnAdError.NETWORK, "Offline"));

        VoodooRewardedAdapter rewarded = new VoodooRewardedAdapter(new NetworkSettings("Voodoo", network));
        rewarded.loadAd(ad, (Context) activity, listener(RewardedVideoAdListener.class, "rewarded"));
        MainLooper.idleFor(50);
        rewarded.showAd(ad, activity, listener(RewardedVideoAdListener.class, "show"));
        // The reward event is recorded under "rewarded", the listener given to loadAd, not the one
        // given to showAd.
        AdnSdk.latest.getListener().onAdRewarded(AdnSdk.latest.getAdInfo());
        rewarded.collectBiddingData(ad, activity, listener(BiddingDataCallback.class, "bid"));
        assertEquals(List.of("early: onAdShowFailed(1001, Ad not available)", "interstitial: onAdLoadSuccess()",
                "interstitial: onAdOpened()", "interstitial: onAdClosed()",
                "interstitial: onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 204, No fill)",
                "interstitial: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 500, Offline)",
                "rewarded: onAdLoadSuccess()", "rewarded: onAdRewarded()"), recorder.calls.subList(0, 8));
        // The rewarded unit's token starts with "rewarded-"; the rest varies, so only the prefix
        // is checked.
        assertTrue(recorder.calls.get(8).startsWith("bid: onSuccess({token=rewarded-"));
        // The most recent SDK request carries the REWARDED placement.
        assertEquals(AdnAdPlacement.REWARDED, AdnSdk.latest.getRequest().placement);
    }

    @Test
    public void chartboostRewardedCachesBidShowsAndRewards() {
        ChartboostAdapter network = new ChartboostAdapter();
        // appId and appSignature are the keys the Chartboost network adapter is initialised with.
        network.init(new AdData(null, Map.of("appId", "a", "appSignature", "s")), activity, listener(NetworkInitializationListener.class, "init"));
        ChartboostRewardedAdapter unit = new ChartboostRewardedAdapter(new NetworkSettings("Chartboost", network));
        // An empty adLocation fails at once with 1002 "Missing param - adLocation".
        unit.loadAd(new AdData(null, Map.of("adLocation", "")), (Context) activity, listener(RewardedVideoAdListener.class, "empty"));
        AdData ad = new AdData("bid", Map.of("adLocation", "Default"));
        unit.loadAd(ad, (Context) activity, listener(RewardedVideoAdListener.class, "load"));
        MainLooper.idleFor(50);
        Rewarded rewarded = Rewarded.latest;
        // The bid string from the AdData reaches the Chartboost Rewarded object as its bid
        // response, together with the adapter's mediation value.
        assertEquals("bid", rewarded.getBidResponse());
        assertEquals(ChartboostAdapter.Companion.getMediation(), rewarded.getMediation());
        unit.showAd(ad, activity, listener(RewardedVideoAdListener.class, "show"));
        // Impression, reward and dismiss map to onAdOpened, onAdRewarded and onAdClosed on the
        // load listener, in that order.
        rewarded.getCallback().onImpressionRecorded(new ImpressionEvent("Default"));
        rewarded.getCallback().onRewardEarned(new RewardEvent("Default", 5));
        rewarded.getCallback().onAdDismiss(new DismissEvent("Default"));
        // A second show after dismiss fails with 1001 "Ad is not available"; the wording differs
        // from the YSO adapter's.
        unit.showAd(ad, activity, listener(RewardedVideoAdListener.class, "again"));
        // A cache callback carrying NO_AD_FOUND maps to NO_FILL with code 0 and goes to the load
        // listener, even after the ad was shown.
        rewarded.getCallback().onAdLoaded(new CacheEvent("Default"), new CacheError(CacheError.Code.NO_AD_FOUND));
        assertEquals(List.of("init: onInitSuccess()",
                "empty: onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, Missing param - adLocation)",
                "load: onAdLoadSuccess()", "load: onAdOpened()", "load: onAdRewarded()", "load: onAdClosed()",
                "again: onAdShowFailed(1001, Ad is not available)",
                "load: onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 0, NO_AD_FOUND)"), recorder.calls);
    }

    @Test
    public void pubMaticInitAnswersQueuedListenersAndSetsCoppa() {
        PubMaticAdapter network = new PubMaticAdapter();
        // "abc" is present but still reported as a missing profileId, so profileId must parse as
        // an integer.
        network.init(new AdData(null, Map.of("publisherId", "pub", "profileId", "abc")), activity,
                listener(NetworkInitializationListener.class, "bad"));
        // A missing publisherId is reported the same way, with 1002.
        network.init(new AdData(null, Map.of("profileId", "1")), activity, listener(NetworkInitializationListener.class, "none"));
        AdData keys = new AdData(null, Map.of("publisherId", "pub", "profileId", "12"));
        // Two inits are issued before the looper runs; "queued" is answered with success once the
        // first init completes.
        network.init(keys, activity, listener(NetworkInitializationListener.class, "first"));
        network.init(keys, activity, listener(NetworkInitializationListener.class, "queued"));
        MainLooper.idleFor(50);
        // An init after completion is answered with success at once.
        network.init(keys, activity, listener(NetworkInitializationListener.class, "later"));
        assertEquals(List.of("bad: onInitFailed(1002, Missing params - profileId)",
                "none: onInitFailed(1002, Missing params - publisherId)", "first: onInitSuccess()",
                "queued: onInitSuccess()", "later: onInitSuccess()"), recorder.calls);
        // Three successful inits leave one profile id, stored as the integer 12 rather than the
        // string.
        assertEquals(List.of(12), OpenWrapSDK.config.profileIds);
        // The child-directed metadata key with "TRUE" sets OpenWrapSDK's COPPA flag to TRUE.
        network.setMetaData("LevelPlay_ChildDirected", List.of("TRUE"));
        assertEquals(Boolean.TRUE, OpenWrapSDK.coppa);
    }
}
