/*
 * Drives the AscendX MAX adapter through the calls AppLovin MAX makes, against a local Prebid
 * server. The adapter is built by reflection with an AppLovinSdk, initialized, and then used for
 * banner, MREC, interstitial, rewarded and Facebook-rendered ads before it is destroyed. Each step
 * sets the bids the server returns and starts a load or show through one of the adapter interfaces
 * that the single object is cast to. It then waits on MainLooper.until for the callback the
 * Recorder captured, and fires the shown ad's own events by hand. The Recorder is shared across
 * every format, so the steps depend on running in this order.
 */
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;

import localhost.LocalServer;
import localhost.PrebidServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.rendering.DisplayView;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What AppLovin MAX does with the AscendX network, and no more: creates AscendXMediationAdapter by class name with
 * its SDK, initializes it, loads and shows banner, interstitial and rewarded ads through it, then destroys it,
 * printing every callback, each request that the Prebid Server stand-in saw and each remote log. What a shown ad
 * does (impression, click, close) is fired on the renderer's stand-in.
 * Run: mvn -B -Pexample test -Dtest=MaxExample
 */
@RunWith(RobolectricTestRunner.class)
public class MaxExample {
    /**
     * Every listener below is made by recorder.listener with a label such as "banner", and its
     * calls are recorded as "label: method()". That lets heard and from tell formats apart, while
     * lastArgs keeps the arguments keyed by callback name alone.
     */
    private final Recorder recorder = new Recorder(true);

    /**
     * Builds the per-load parameters MAX would pass. Each call gets a fresh bundle carrying the
     * adapter's ad unit id, the floor price as a string and fetch set to "true". getAdUnitId
     * returns the MAX-side id, so response("banner-unit", "1.0") reports "max-banner-unit".
     */
    private static MaxAdapterResponseParameters response(String adUnitId, String floor) {
        Bundle custom = new Bundle();
        custom.putString("ad_unit_id", adUnitId);
        custom.putString("floor_price", floor);
        custom.putString("fetch", "true");
        return new MaxAdapterResponseParameters() {
            @Override
            public Bundle getCustomParameters() {
                return custom;
            }

            @Override
            public String getAdUnitId() {
                return "max-" + adUnitId;
            }
        };
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server answers each auction with the bids from the latest setBids call and keeps
        // every request it gets, which the end of the run prints.
        PrebidServer server = new PrebidServer();
        // The app's setting for the AscendX SDK: its Prebid Server.
        PrebidMobile.setCustomServerUrl(server.getAuctionUrl());

        AppLovinSdk sdk = new AppLovinSdk(activity, new AppLovinSdkConfiguration("US"));
        // Looked up by class name and built through its AppLovinSdk constructor, as the mediation
        // layer does, so nothing here depends on the adapter's type at compile time.
        Object adapter = Class.forName("com.applovin.mediation.adapters.ascendxdynamic.AscendXMediationAdapter")
                .getConstructor(AppLovinSdk.class).newInstance(sdk);
        MaxAdapter maxAdapter = (MaxAdapter) adapter;
        System.out.println("AscendX adapter " + maxAdapter.getAdapterVersion() + ", SDK " + maxAdapter.getSdkVersion());

        // What init does with app_id and the age-restricted flag below is read back from
        // PrebidMobile and TargetingParams in the print after the wait.
        Bundle server_parameters = new Bundle();
        server_parameters.putString("app_id", "ascendx-account");
        maxAdapter.initialize(new MaxAdapterInitializationParameters() {
            @Override
            public Bundle getServerParameters() {
                return server_parameters;
            }

            @Override
            public Boolean isAgeRestrictedUser() {
                return true;
            }
        }, activity, (status, message) -> recorder.record("init: " + status + (message == null ? "" : " " + message)));
        // Init is treated as finished only when the status callback reports success and the
        // "facebook" renderer plugin is registered, because the Facebook bids later in the run
        // need that renderer.
        MainLooper.until(() -> recorder.heard("init: INITIALIZED_SUCCESS")
                && PrebidMobilePluginRegister.getInstance().containsPlugin("facebook"), 10000);
        System.out.println("Prebid: account " + PrebidMobile.getPrebidServerAccountId() + ", COPPA " + TargetingParams.getSubjectToCOPPA()
                + ", geo " + TargetingParams.getDeviceGeoCountry() + ", user ext " + TargetingParams.getUserExt().getJsonObject());

        // Banner: a bid for the Prebid renderer.
        server.setBids(server.bid("banner-bid", 1.5, "<div>Parking banner</div>", null, null));
        // Bids made with null for the last two arguments name no renderer, so this banner is drawn
        // by the Prebid renderer.
        MaxAdViewAdapterListener bannerListener = recorder.listener(MaxAdViewAdapterListener.class, "banner");
        ((MaxAdViewAdapter) adapter).loadAdViewAd(response("banner-unit", "1.0"), MaxAdFormat.BANNER, activity, bannerListener);
        MainLooper.until(() -> recorder.lastArgs.containsKey("onAdViewAdLoaded"), 10000);
        // The first argument of onAdViewAdLoaded is the ad view the adapter built. Its DisplayView
        // listener is called directly for impression, click and close, since no real page runs.
        DisplayView banner = (DisplayView) recorder.lastArgs.get("onAdViewAdLoaded")[0];
        banner.getDisplayViewListener().onAdImpression();
        banner.getDisplayViewListener().onAdClicked();
        banner.getDisplayViewListener().onAdClosed();

        // A bid under the floor is no fill, and is kept for a later load.
        server.setBids(server.bid("cheap-bid", 0.4, "<div>cheap</div>", null, null));
        ((MaxAdViewAdapter) adapter).loadAdViewAd(response("mrec-unit", "1.0"), MaxAdFormat.MREC, activity,
                recorder.listener(MaxAdViewAdapterListener.class, "mrec"));
        // This waits for any "mrec" line, not for a load, because the 0.4 bid is under the 1.0
        // floor and the expected result is a failure callback.
        MainLooper.until(() -> !recorder.from("mrec").isEmpty(), 10000);

        // Interstitial: two winning bids, shown one after the other over one full-screen dialog.
        server.setBids(server.bid("first", 2.0, "<div>first ad</div>", null, null),
                server.bid("second", 1.8, "<div>second ad</div>", null, null));
        MaxInterstitialAdapterListener interstitialListener = recorder.listener(MaxInterstitialAdapterListener.class, "interstitial");
        ((MaxInterstitialAdapter) adapter).loadInterstitialAd(response("interstitial-unit", "1.0"), activity, interstitialListener);
        MainLooper.until(() -> recorder.heard("interstitial: onInterstitialAdLoaded()"), 10000);
        ((MaxInterstitialAdapter) adapter).showInterstitialAd(response("interstitial-unit", "1.0"), activity, interstitialListener);
        // Each pass lets the looper run for 100 ms, prints which of the loaded ads is on screen,
        // then clicks and closes it. Two passes go through both bids, and the last close leads to
        // onInterstitialAdHidden.
        for (int ad = 0; ad < 2; ad++) {
            MainLooper.idleFor(100);
            System.out.println("showing ad " + InterstitialView.showing.getConfiguration().adIndex + " of "
                    + InterstitialView.showing.getConfiguration().totalLoadedAds);
            InterstitialView.showing.click();
            InterstitialView.showing.close();
        }
        MainLooper.until(() -> recorder.heard("interstitial: onInterstitialAdHidden()"), 5000);

        // Rewarded: the bid carries its reward.
        JSONObject rewardedBid = server.bid("rewarded-bid", 3.0, "<div>rewarded ad</div>", null, null);
        // The reward sits under ext.rwdd.reward with type "coins" and count 5. The print after
        // onUserRewarded shows the label and amount the adapter built from it.
        rewardedBid.getJSONObject("ext").put("rwdd", new JSONObject().put("reward", new JSONObject().put("type", "coins").put("count", 5)));
        server.setBids(rewardedBid);
        MaxRewardedAdapterListener rewardedListener = recorder.listener(MaxRewardedAdapterListener.class, "rewarded");
        ((MaxRewardedAdapter) adapter).loadRewardedAd(response("rewarded-unit", "1.0"), activity, rewardedListener);
        MainLooper.until(() -> recorder.heard("rewarded: onRewardedAdLoaded()"), 10000);
        ((MaxRewardedAdapter) adapter).showRewardedAd(response("rewarded-unit", "1.0"), activity, rewardedListener);
        // The rewarded view is closed with no other event fired on it, and the wait after that is
        // only for the reward callback.
        MainLooper.idleFor(100);
        InterstitialView.showing.close();
        MainLooper.until(() -> recorder.lastArgs.containsKey("onUserRewarded"), 5000);
        MaxReward reward = (MaxReward) recorder.lastArgs.get("onUserRewarded")[0];
        System.out.println("reward: " + reward.getLabel() + " x" + reward.getAmount());

        // Bids for the Facebook renderer: a banner and an interstitial drawn by Audience Network.
        String fbAdm = "{\"placement_id\":\"fb-placement\"}";
        // For this renderer the adm is a JSON placement id rather than markup. The bid names the
        // "facebook" renderer at version 1.0.0, which must match the plugin registered during
        // init.
        server.setBids(server.bid("fb-banner", 1.2, fbAdm, "facebook", "1.0.0"));
        ((MaxAdViewAdapter) adapter).loadAdViewAd(response("fb-banner-unit", "1.0"), MaxAdFormat.BANNER, activity,
                recorder.listener(MaxAdViewAdapterListener.class, "facebook banner"));
        MainLooper.until(() -> !recorder.from("facebook banner: onAdViewAdLoaded").isEmpty(), 10000);
        // The Audience Network AdView's listener is called directly to report impression and
        // click, as that SDK would.
        AdView.latest.getAdListener().onLoggingImpression(AdView.latest);
        AdView.latest.getAdListener().onAdClicked(AdView.latest);
        server.setBids(server.bid("fb-interstitial", 1.2, fbAdm, "facebook", "1.0.0"));
        MaxInterstitialAdapterListener fbListener = recorder.listener(MaxInterstitialAdapterListener.class, "facebook interstitial");
        ((MaxInterstitialAdapter) adapter).loadInterstitialAd(response("fb-interstitial-unit", "1.0"), activity, fbListener);
        MainLooper.until(() -> recorder.heard("facebook interstitial: onInterstitialAdLoaded()"), 10000);
        ((MaxInterstitialAdapter) adapter).showInterstitialAd(response("fb-interstitial-unit", "1.0"), activity, fbListener);
        MainLooper.idleFor(100);
        // The interstitial's listener gets impression, click and dismissal in that order. The idle
        // that follows lets the adapter pass them on to the MAX listener.
        InterstitialAd.latest.getAdListener().onLoggingImpression(InterstitialAd.latest);
        InterstitialAd.latest.getAdListener().onAdClicked(InterstitialAd.latest);
        InterstitialAd.latest.getAdListener().onInterstitialDismissed(InterstitialAd.latest);
        MainLooper.idleFor(100);

        // A load failure goes to the remote logger.
        server.setBids(server.bid("broken", 2.0, "", null, null));
        ((MaxInterstitialAdapter) adapter).loadInterstitialAd(response("broken-unit", "1.0"), activity,
                recorder.listener(MaxInterstitialAdapterListener.class, "broken interstitial"));
        // An empty adm makes the load fail. The wait is on exactly one /log request reaching the
        // server rather than on a listener callback.
        MainLooper.until(() -> server.count("/log") == 1, 10000);

        // Read before onDestroy. lastArgs now holds the view from the latest onAdViewAdLoaded,
        // which is the Facebook banner's, and the cast shows it is a DisplayView too. isDestroyed
        // afterwards shows whether destroy reached it.
        DisplayView lastBanner = (DisplayView) recorder.lastArgs.get("onAdViewAdLoaded")[0];
        maxAdapter.onDestroy();
        System.out.println("onDestroy: latest banner destroyed " + lastBanner.isDestroyed());
        // Lets queued work run so that requests sent during destroy are included in the list
        // below.
        MainLooper.idleFor(300);
        for (LocalServer.Request request : server.getRequests()) {
            // Only /log requests have their body printed, since those carry the remote log text.
            System.out.println("Prebid server saw: " + request.method + " " + request.path
                    + (request.path.equals("/log") ? " " + request.body : ""));
        }
        server.stop();
    }
}
