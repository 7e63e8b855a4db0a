/*
 * Drives an AppLovin MAX mediation adapter through Prebid Mobile under Robolectric, against a
 * local PrebidServer whose bids each test sets and whose received requests it counts by path. The
 * adapter and server are static and the methods run in name order, so a_ initializes the adapter
 * once and every later test relies on that state. A Recorder turns each listener call into a
 * "label: method(args)" string and keeps the last arguments per method. MainLooper.until runs the
 * main looper until a condition holds or the time limit in milliseconds passes, which lets
 * asynchronous loads, event pings and /log posts be awaited.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.lanrinex.mobile.pluginrenderers.Utils;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;

import localhost.PrebidServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.DisplayView;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.AdChainInterstitialController;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Ext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * NAME_ASCENDING makes the a_ to i_ prefixes the run order, and a_ must come first because loads
 * in later tests need the Prebid account and plugins it sets up.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AscendXMaxTest {
    /**
     * Built once, on the first setUp, and kept for the whole class, so request counts grow across
     * tests and each test measures against a count taken at its start.
     */
    private static PrebidServer server;
    private static AscendXMediationAdapter adapter;
    /**
     * JUnit makes a new test instance per method, so the recorded calls start empty in each test
     * while the server and adapter carry over.
     */
    private final Recorder recorder = new Recorder(false);
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The null check runs this block only once per class. RemoteLoggingService resolves the
        // absolute path "/log" against the server URL, which keeps the scheme, host and port but
        // drops the auction path, so remote logs reach this server's /log counter.
        if (server == null) {
            server = new PrebidServer();
            PrebidMobile.setCustomServerUrl(server.getAuctionUrl());
            adapter = new AscendXMediationAdapter(new AppLovinSdk(activity, new AppLovinSdkConfiguration("US")));
        }
    }

    /**
     * A null appId leaves "app_id" out of the bundle, which is how a_ reaches the missing-id
     * failure. Reporting an age-restricted user is what a_ later sees as COPPA set to true.
     */
    private static MaxAdapterInitializationParameters init(String appId) {
        Bundle parameters = new Bundle();
        if (appId != null) {
            parameters.putString("app_id", appId);
        }
        return new MaxAdapterInitializationParameters() {
            @Override
            public Bundle getServerParameters() {
                return parameters;
            }

            @Override
            public Boolean isAgeRestrictedUser() {
                return true;
            }
        };
    }

    /**
     * Only the ad unit id is left out when null; floor and fetch are put as given, so a value such
     * as "cheap" reaches the adapter's floor parsing. The MAX ad unit id stays "max-unit" and
     * shows up as the request's gpid.
     */
    private static MaxAdapterResponseParameters response(String adUnitId, String floor, String fetch) {
        Bundle custom = new Bundle();
        if (adUnitId != null) {
            custom.putString("ad_unit_id", adUnitId);
        }
        custom.putString("floor_price", floor);
        custom.putString("fetch", fetch);
        return new MaxAdapterResponseParameters() {
            @Override
            public Bundle getCustomParameters() {
                return custom;
            }

            @Override
            public String getAdUnitId() {
                return "max-unit";
            }
        };
    }

    @Test
    public void a_initializeChecksAppIdThenSetsUpPrebid() {
        // Without an app id the failure is reported right away and no Prebid account is set, so
        // the account id is still empty.
        adapter.initialize(init(null), activity, (status, message) -> recorder.record(status + " " + message));
        assertEquals(List.of("INITIALIZED_FAILURE Missing AscendX App ID in server parameters"), recorder.calls);
        assertEquals("", PrebidMobile.getPrebidServerAccountId());

        // With an id the adapter reports INITIALIZING at once and success only later, so the wait
        // requires three calls and the Facebook plugin registered before checking the success
        // message.
        adapter.initialize(init("account-7"), activity, (status, message) -> recorder.record(status + " " + message));
        assertEquals("INITIALIZING null", recorder.calls.get(1));
        MainLooper.until(() -> recorder.calls.size() == 3 && PrebidMobilePluginRegister.getInstance().containsPlugin("facebook"), 10000);
        assertEquals("INITIALIZED_SUCCESS null", recorder.calls.get(2));
        assertEquals("account-7", PrebidMobile.getPrebidServerAccountId());
        assertEquals(Boolean.TRUE, TargetingParams.getSubjectToCOPPA());
        // The SDK configuration was built with "US", and the targeting country is checked as the
        // three-letter "USA".
        assertEquals("USA", TargetingParams.getDeviceGeoCountry());
        // The Audience Network buyer uid is put into the user ext under buyeruids, and only its
        // "fb-" start is checked.
        assertTrue(TargetingParams.getUserExt().getJsonObject().toString().contains("\"buyeruids\":{\"audienceNetwork\":\"fb-"));
    }

    @Test
    public void b_bannerLoadsThenMapsItsEventsAndChecksItsKeys() throws Exception {
        // The 1.25 floor string is sent as imp[0].ext.bidfloor 1.25, and the request checked is
        // the last one the server received.
        server.setBids(server.bid("b1", 1.5, "<p>banner</p>", null, null));
        adapter.loadAdViewAd(response("banner-unit", "1.25", "true"), MaxAdFormat.BANNER, activity,
                recorder.listener(MaxAdViewAdapterListener.class, "banner"));
        MainLooper.until(() -> recorder.lastArgs.containsKey("onAdViewAdLoaded"), 10000);
        JSONObject request = new JSONObject(server.getRequests().get(server.getRequests().size() - 1).body);
        assertEquals(1.25, request.getJSONArray("imp").getJSONObject(0).getJSONObject("ext").getDouble("bidfloor"), 0);
        assertEquals("max-unit", request.getJSONArray("imp").getJSONObject(0).getJSONObject("ext").getString("gpid"));
        // The loaded callback's first argument is the DisplayView, whose listener is driven by
        // hand to check how its events map onto MAX callbacks.
        DisplayView view = (DisplayView) recorder.lastArgs.get("onAdViewAdLoaded")[0];
        view.getDisplayViewListener().onAdImpression();
        view.getDisplayViewListener().onAdClicked();
        view.getDisplayViewListener().onAdClosed();
        // Three listener events give five MAX callbacks in this order; subList(1, 6) skips index
        // 0, the loaded callback.
        assertEquals(List.of("banner: onAdViewAdDisplayed()", "banner: onAdViewAdClicked()", "banner: onAdViewAdExpanded()",
                "banner: onAdViewAdCollapsed()", "banner: onAdViewAdHidden()"), recorder.calls.subList(1, 6));

        // A missing ad unit id fails with network code 7 and an unparsable floor with code 9. Both
        // are asserted straight after the calls, so they are reported synchronously, and each also
        // sends one /log post, which is awaited by counting.
        int logs = server.count("/log");
        adapter.loadAdViewAd(response(null, "1.0", "true"), MaxAdFormat.BANNER, activity, recorder.listener(MaxAdViewAdapterListener.class, "no unit"));
        adapter.loadAdViewAd(response("u", "cheap", "true"), MaxAdFormat.BANNER, activity, recorder.listener(MaxAdViewAdapterListener.class, "bad floor"));
        assertTrue(recorder.calls.get(6).contains("network 7 Ad unit id is empty"));
        assertTrue(recorder.calls.get(7).contains("network 9 Floor price is empty or invalid"));
        MainLooper.until(() -> server.count("/log") == logs + 2, 5000);
    }

    @Test
    public void c_bidUnderFloorIsNoFillAndCachedForALaterLoad() {
        // A 0.4 bid under a 1.0 floor is reported as 204 No Fill with network code 8, and the
        // later check shows it sends no remote log.
        int logs = server.count("/log");
        server.setBids(server.bid("low", 0.4, "<p>low</p>", null, null));
        adapter.loadAdViewAd(response("mrec-unit", "1.0", "true"), MaxAdFormat.MREC, activity, recorder.listener(MaxAdViewAdapterListener.class, "under floor"));
        MainLooper.until(() -> !recorder.calls.isEmpty(), 10000);
        assertTrue(recorder.calls.get(0).contains("204 No Fill, network 8 No fill"));
        // The second load passes fetch "false" and a 0.3 floor, and the unchanged auction count
        // shows the 0.4 bid from the first load is served without a new auction.
        int auctions = server.count("/openrtb2/auction");
        adapter.loadAdViewAd(response("mrec-unit", "0.3", "false"), MaxAdFormat.MREC, activity, recorder.listener(MaxAdViewAdapterListener.class, "cached"));
        MainLooper.until(() -> recorder.lastArgs.containsKey("onAdViewAdLoaded"), 5000);
        assertEquals(auctions, server.count("/openrtb2/auction"));
        // Idling 300 ms gives any late /log post time to arrive before asserting that none did.
        MainLooper.idleFor(300);
        assertEquals(logs, server.count("/log"));
    }

    @Test
    public void d_interstitialChainLoadsOnceShowsInOrderAndClosesOnce() {
        // The middle bid has empty markup, so only i1 and i3 load, each firing its win notice
        // once, and the chain holds two ads.
        server.setBids(server.bid("i1", 2.0, "<p>one</p>", null, null), server.bid("i2", 1.9, "", null, null),
                server.bid("i3", 1.8, "<p>three</p>", null, null));
        MaxInterstitialAdapterListener listener = recorder.listener(MaxInterstitialAdapterListener.class, "interstitial");
        adapter.loadInterstitialAd(response("interstitial-unit", "1.0", "true"), activity, listener);
        MainLooper.until(() -> recorder.heard("interstitial: onInterstitialAdLoaded()"), 10000);
        MainLooper.until(() -> server.count("/event/nurl/i3") == 1 && server.count("/event/nurl/i1") == 1, 5000);
        adapter.showInterstitialAd(response("interstitial-unit", "1.0", "true"), activity, listener);
        MainLooper.idleFor(50);
        // InterstitialView.showing is the view on screen; the first ad is index 1 of 2, and
        // closing it moves to index 2 rather than ending the show.
        assertEquals(1, InterstitialView.showing.getConfiguration().adIndex);
        assertEquals(2, InterstitialView.showing.getConfiguration().totalLoadedAds);
        InterstitialView.showing.close();
        MainLooper.idleFor(50);
        assertEquals(2, InterstitialView.showing.getConfiguration().adIndex);
        InterstitialView.showing.close();
        MainLooper.until(() -> recorder.heard("interstitial: onInterstitialAdHidden()"), 5000);
        // Two ads shown in turn still give a single displayed and a single hidden callback for the
        // MAX listener.
        assertEquals(List.of("interstitial: onInterstitialAdLoaded()", "interstitial: onInterstitialAdDisplayed()",
                "interstitial: onInterstitialAdHidden()"), recorder.calls);
    }

    @Test
    public void e_expiredInterstitialFailsToShowAndBrokenResponseFailsToLoad() throws Exception {
        // The bid gets "exp" 1, and idling 1100 ms lets it expire between load and show, so
        // showing fails with the expired error (-5227, network 14).
        JSONObject bid = server.bid("old", 2.0, "<p>old</p>", null, null).put("exp", 1);
        server.setBids(bid);
        MaxInterstitialAdapterListener listener = recorder.listener(MaxInterstitialAdapterListener.class, "old");
        adapter.loadInterstitialAd(response("old-unit", "1.0", "true"), activity, listener);
        MainLooper.until(() -> recorder.heard("old: onInterstitialAdLoaded()"), 10000);
        MainLooper.idleFor(1100);
        adapter.showInterstitialAd(response("old-unit", "1.0", "true"), activity, listener);
        assertTrue(recorder.calls.get(1).contains("-5227 Ad Expired, network 14 Ad Expired"));

        // Two bids with empty markup mean every ad in the chain fails, so the load fails once with
        // -5209 and network code 3; the extra 100 ms idle checks no second callback follows.
        server.setBids(server.bid("x", 2.0, "", null, null), server.bid("y", 2.0, "", null, null));
        adapter.loadInterstitialAd(response("empty-unit", "1.0", "true"), activity,
                recorder.listener(MaxInterstitialAdapterListener.class, "none loads"));
        MainLooper.until(() -> !recorder.from("none loads").isEmpty(), 10000);
        MainLooper.idleFor(100);
        assertEquals(List.of("none loads: onInterstitialAdLoadFailed(MaxAdapterError(-5209 Internal Error, network 3 Failed to load ad: "
                + "SDK internal error: All ads failed to load))"), recorder.from("none loads"));

        // A response that is not JSON fails the controller synchronously, since the result is
        // asserted without waiting.
        new AdChainInterstitialController(activity, recorder.listener(InterstitialControllerListener.class, "chain"))
                .loadAd(new org.prebid.mobile.configuration.AdUnitConfiguration(), new BidResponse("not json"));
        assertEquals(List.of("chain: onInterstitialFailedToLoad(org.prebid.mobile.api.exceptions.AdException: SDK internal error: "
                + "Bid response is null or has an error)"), recorder.from("chain"));

        // A split response without a winning bid counts as failed, so the one that loads still makes the chain ready.
        String auction = new JSONObject().put("id", "split").put("seatbid", new org.json.JSONArray().put(new JSONObject()
                .put("bid", new org.json.JSONArray().put(server.bid("s1", 2.0, "<p>one</p>", null, null))))).toString();
        // The override appends one more response without a winning bid to the genuine split,
        // giving one loadable ad and one that fails.
        BidResponse withLoser = new BidResponse(auction) {
            @Override
            public List<BidResponse> splitByWinningBids() {
                List<BidResponse> split = new java.util.ArrayList<>(super.splitByWinningBids());
                split.add(new BidResponse("{}"));
                return split;
            }
        };
        new AdChainInterstitialController(activity, recorder.listener(InterstitialControllerListener.class, "split"))
                .loadAd(new org.prebid.mobile.configuration.AdUnitConfiguration(), withLoser);
        MainLooper.until(() -> recorder.heard("split: onInterstitialReadyForDisplay()"), 5000);
    }

    @Test
    public void f_rewardedRewardsWithTheBidsReward() throws Exception {
        JSONObject bid = server.bid("r1", 3.0, "<p>rewarded</p>", null, null);
        // The reward sits under the bid's ext.rwdd.reward, and its type and count come back as the
        // MaxReward label and amount.
        bid.getJSONObject("ext").put("rwdd", new JSONObject().put("reward", new JSONObject().put("type", "coins").put("count", 5)));
        server.setBids(bid);
        MaxRewardedAdapterListener listener = recorder.listener(MaxRewardedAdapterListener.class, "rewarded");
        adapter.loadRewardedAd(response("rewarded-unit", "1.0", "true"), activity, listener);
        MainLooper.until(() -> recorder.heard("rewarded: onRewardedAdLoaded()"), 10000);
        adapter.showRewardedAd(response("rewarded-unit", "1.0", "true"), activity, listener);
        MainLooper.idleFor(50);
        // The reward is only awaited after the ad is closed.
        InterstitialView.showing.close();
        MainLooper.until(() -> recorder.lastArgs.containsKey("onUserRewarded"), 5000);
        MaxReward reward = (MaxReward) recorder.lastArgs.get("onUserRewarded")[0];
        assertEquals("coins", reward.getLabel());
        assertEquals(5, reward.getAmount());
    }

    @Test
    public void g_facebookBidRendersThroughAudienceNetwork() throws Exception {
        // With "facebook" as the renderer, the markup carries an Audience Network placement id
        // instead of HTML, and the ad is rendered by that SDK's InterstitialAd.
        server.setBids(server.bid("fb", 1.2, "{\"placement_id\":\"fb-1\"}", "facebook", "1.0.0"));
        MaxInterstitialAdapterListener listener = recorder.listener(MaxInterstitialAdapterListener.class, "fb");
        adapter.loadInterstitialAd(response("fb-unit", "1.0", "true"), activity, listener);
        MainLooper.until(() -> recorder.heard("fb: onInterstitialAdLoaded()"), 10000);
        adapter.showInterstitialAd(response("fb-unit", "1.0", "true"), activity, listener);
        InterstitialAd ad = InterstitialAd.latest;
        ad.getAdListener().onLoggingImpression(ad);
        ad.getAdListener().onAdClicked(ad);
        ad.getAdListener().onInterstitialDismissed(ad);
        // Impression and click from Audience Network are passed on as pings to the bid's event
        // URLs, counted here as /event/imp/fb and /event/click/fb.
        MainLooper.until(() -> server.count("/event/imp/fb") == 1 && server.count("/event/click/fb") == 1, 5000);
        assertEquals(List.of("fb: onInterstitialAdLoaded()", "fb: onInterstitialAdDisplayed()", "fb: onInterstitialAdClicked()",
                "fb: onInterstitialAdHidden()"), recorder.calls);
        // What Audience Network sends after the ad is destroyed changes nothing.
        adapter.onDestroy();
        ad.getAdListener().onLoggingImpression(ad);
        ad.getAdListener().onAdClicked(ad);
        // The four calls recorded before destroy stay at four.
        assertEquals(4, recorder.calls.size());

        // A banner bid that carries no impression URL still logs its impression.
        JSONObject banner = server.bid("fb-banner", 1.2, "{\"placement_id\":\"fb-2\"}", "facebook", "1.0.0");
        // Removing the "imp" event URL leaves the bid without an impression ping, yet the
        // impression still reaches the MAX listener as displayed.
        banner.getJSONObject("ext").getJSONObject("prebid").getJSONObject("events").remove("imp");
        server.setBids(banner);
        adapter.loadAdViewAd(response("fb-banner-unit", "1.0", "true"), MaxAdFormat.BANNER, activity,
                recorder.listener(MaxAdViewAdapterListener.class, "fb banner"));
        MainLooper.until(() -> !recorder.from("fb banner: onAdViewAdLoaded").isEmpty(), 10000);
        AdView.latest.getAdListener().onLoggingImpression(AdView.latest);
        assertTrue(recorder.heard("fb banner: onAdViewAdDisplayed()"));
    }

    @Test
    public void h_remoteLogCarriesTheFailureButNotAnInvalidBid() throws Exception {
        // Both failures use a response whose bid has id "x", which the server's bid builder turns
        // into bid id "prebid-x" with adomain "parking.example".
        int logs = server.count("/log");
        BidResponse response = new BidResponse(new JSONObject().put("seatbid", new org.json.JSONArray().put(new JSONObject()
                .put("bid", new org.json.JSONArray().put(server.bid("x", 1, "", null, null))))).toString());
        RemoteLogger.getInstance().logAdDisplayFailed(new AdException("Bid invalid", "stale"), "unit-x", response);
        RemoteLogger.getInstance().logAdDisplayFailed(new AdException("Third Party SDK", "boom"), "unit-x", response);
        // The first wait sees one post, and the 300 ms idle then makes sure the "Bid invalid"
        // failure does not post late, so only the "Third Party SDK" failure is sent.
        MainLooper.until(() -> server.count("/log") == logs + 1, 5000);
        MainLooper.idleFor(300);
        assertEquals(logs + 1, server.count("/log"));
        // The last /log request is the one from this test, since earlier tests also posted to
        // /log.
        JSONObject log = new JSONObject(server.getRequests().stream().filter(r -> r.path.equals("/log"))
                .reduce((a, b) -> b).get().body);
        assertEquals("unit-x", log.getString("adUnitId"));
        assertEquals("prebid-x", log.getString("bidId"));
        assertEquals("ascendx", log.getString("demandSource"));
        // A display failure is logged at the SHOW stage, and the message joins the exception's
        // type and text as "Third Party SDK: boom".
        assertEquals("SHOW", log.getString("errorStage"));
        assertEquals("Third Party SDK: boom", log.getString("errorMessage"));
        assertEquals("parking.example", log.getString("adomain"));
    }

    @Test
    public void i_buyerUidUpdateKeepsOtherBidders() throws Exception {
        // The existing ext has another bidder's uid and an unrelated top-level key, both of which
        // must survive adding the Audience Network uid.
        Ext ext = new Ext();
        ext.put(new JSONObject("{\"prebid\":{\"buyeruids\":{\"other\":\"o\"}},\"keep\":1}"));
        JSONObject updated = Utils.buildPrebidBuyerUid(ext, "audienceNetwork", "t2").getJsonObject();
        assertEquals("o", updated.getJSONObject("prebid").getJSONObject("buyeruids").getString("other"));
        assertEquals("t2", updated.getJSONObject("prebid").getJSONObject("buyeruids").getString("audienceNetwork"));
        assertEquals(1, updated.getInt("keep"));
        // With no ext a fresh one is built, so none of the keys from the earlier ext appear.
        assertFalse(Utils.buildPrebidBuyerUid(null, "audienceNetwork", "t3").getJsonObject().has("keep"));
    }
}
