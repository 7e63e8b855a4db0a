/*
 * Drives ironSource LevelPlay custom-network and bidding adapters the way the mediation layer
 * would, network by network, printing every listener call. initNetwork builds an adapter by class
 * name, inits it with a keys map and returns the NetworkSettings that adUnit passes to each ad
 * unit's constructor. Every listener comes from one shared Recorder, labelled per call. Where a
 * network answers asynchronously, MainLooper.until polls recorder.heard() for that label's
 * callback. Events after a show are fired by hand on listeners taken from each SDK's static latest
 * or showing fields.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.five_corp.ad.FiveAdFullScreen;
import com.five_corp.ad.FiveAdViewEventListener;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.quatebex.testing.Recorder;
import com.valvonex.sdk.ValvonexFullScreenActivity;
import com.valvonex.sdk.ad.WebViewVastAdRenderer;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;
import com.tornerel.tax.api.OnTorneRelInterstitialListener;
import com.tornerel.tax.api.OnTorneRelRewardListener;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.api.TorneRelBannerAds;
import com.tornerel.tax.api.TorneRelInterstitialAds;
import com.tornerel.tax.api.TorneRelRewardedAds;
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseAdapter;
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseInterstitial;
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo;
import com.ysocorp.ysonetwork.YsoNetwork;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.base.common.ZMaticooAds;

import localhost.LocalServer;
import localhost.PrebidServer;

import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.rendering.InterstitialView;

import io.adn.sdk.publisher.AdnFullscreenAd;
import io.adn.sdk.publisher.AdnSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * What ironSource LevelPlay does with a custom network, and no more: creates the network's adapter by class name
 * and inits it with the network's keys, creates its ad units by class name with the network settings that link
 * them to the adapter, then loads, checks, shows and destroys ads, printing every listener call. What the network
 * sends once an ad is shown (impression, click, close, reward) is fired on the network's stand-in.
 * Run: mvn -B -Pexample test -Dtest=LevelPlayExample
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PageLoadingWebView.class)
public class LevelPlayExample {
    /**
     * The strings passed to heard() below have the form label, colon, callback with parentheses,
     * so the label given to listener() must match them exactly.
     */
    private final Recorder recorder = new Recorder(true);
    /**
     * Set at the start of run() and read by initNetwork and startFullScreen, so neither may run
     * before it is set.
     */
    private Activity activity;

    /**
     * Arguments alternate key and value: keys("app_id", "10001", "is_test", "true") gives
     * app_id=10001 and is_test=true. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, a repeated key keeps the later value, and no
     * arguments gives an empty map.
     */
    private static Map<String, Object> keys(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Creates the network adapter by name and inits it, as LevelPlay does; returns the settings of its ad units. */
    private NetworkSettings initNetwork(String network, String adapterClass, Map<String, Object> networkKeys) throws Exception {
        // The adapter class needs a public no-argument constructor, and it must be a BaseAdapter
        // subclass or the cast throws.
        BaseAdapter adapter = (BaseAdapter) Class.forName(adapterClass).getConstructor().newInstance();
        System.out.println(network + ": adapter " + adapter.getAdapterVersion() + ", SDK " + adapter.getNetworkSDKVersion());
        // The first AdData argument is null because init carries no bid data. The application
        // context is passed here, while ad units later get the activity.
        adapter.init(new AdData(null, networkKeys), activity.getApplicationContext(),
                recorder.listener(NetworkInitializationListener.class, network + " init"));
        MainLooper.idleFor(100);
        // The settings carry the network name and this adapter instance, which is how each ad unit
        // built from them reaches the adapter that was inited.
        return new NetworkSettings(network, adapter);
    }

    private static Object adUnit(String adUnitClass, NetworkSettings settings) throws Exception {
        // Each ad unit class needs a public constructor taking exactly one NetworkSettings.
        return Class.forName(adUnitClass).getConstructor(NetworkSettings.class).newInstance(settings);
    }

    private ValvonexFullScreenActivity startFullScreen() {
        // showAd starts the full-screen activity through an intent that the shadow records, so
        // this waits up to 5000 ms for it. getNextStartedActivity consumes the intent, so a later
        // call waits for the next start.
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        return Robolectric.buildActivity(ValvonexFullScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void run() throws Exception {
        // The activity is registered with ContextProvider right away, so adapters that look up the
        // current activity there find this one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextProvider.getInstance().updateActivity(activity);

        // LineAdsNetwork (the Five SDK): interstitial and rewarded video.
        String line = "com.ironsource.adapters.custom.lineadsnetwork.LineAdsNetwork";
        NetworkSettings lineSettings = initNetwork("LineAdsNetwork", line + "CustomAdapter", keys("app_id", "10001", "is_test", "true"));
        AdData slot = new AdData(null, keys("slot_id", "interstitial-slot"));
        BaseInterstitial<?> interstitial = (BaseInterstitial<?>) adUnit(line + "CustomInterstitial", lineSettings);
        // The cast selects the loadAd form declared with a Context. Each listener label names the
        // network and format in the printed log.
        interstitial.loadAd(slot, (Context) activity, recorder.listener(InterstitialAdListener.class, "LineAdsNetwork interstitial"));
        MainLooper.idleFor(100);
        System.out.println("LineAdsNetwork interstitial: isAdAvailable " + interstitial.isAdAvailable(slot));
        interstitial.showAd(slot, activity, recorder.listener(InterstitialAdListener.class, "LineAdsNetwork interstitial show"));
        MainLooper.idleFor(100);
        // latest is the full-screen ad the adapter just showed. Its view-event listener is the
        // adapter's, so these calls follow a real ad from impression to close.
        FiveAdFullScreen shown = FiveAdFullScreen.latest;
        FiveAdViewEventListener events = shown.getViewEventListener();
        events.onFiveAdImpression(shown);
        events.onFiveAdStart(shown);
        events.onFiveAdViewThrough(shown);
        events.onFiveAdClick(shown);
        events.onFiveAdClose(shown);
        interstitial.destroyAd(slot);

        AdData rewardedSlot = new AdData(null, keys("slot_id", "rewarded-slot"));
        BaseRewardedVideo<?> rewarded = (BaseRewardedVideo<?>) adUnit(line + "CustomRewardedVideo", lineSettings);
        rewarded.loadAd(rewardedSlot, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "LineAdsNetwork rewarded"));
        MainLooper.idleFor(100);
        System.out.println("LineAdsNetwork rewarded: isAdAvailable " + rewarded.isAdAvailable(rewardedSlot));
        rewarded.showAd(rewardedSlot, activity, recorder.listener(RewardedVideoAdListener.class, "LineAdsNetwork rewarded show"));
        MainLooper.idleFor(100);
        // The variable now holds the rewarded ad shown just above, not the interstitial.
        shown = FiveAdFullScreen.latest;
        shown.getViewEventListener().onFiveAdImpression(shown);
        shown.getViewEventListener().onFiveAdViewThrough(shown);
        shown.getViewEventListener().onFiveAdClose(shown);
        rewarded.destroyAd(rewardedSlot);

        // VALVONEX: the Valvonex SDK as a custom network, against its ad server (a stand-in on this machine).
        ValvonexAdServer valvonexServer = new ValvonexAdServer();
        // The config and server URL are set before init, so the SDK's first requests go to this
        // server.
        valvonexServer.setConfig("{}");
        Config.setServer(valvonexServer.getUrl());
        String valvonex = "com.ironsource.adapters.custom.valvonex.VALVONEX";
        NetworkSettings valvonexSettings = initNetwork("VALVONEX", valvonex + "CustomAdapter", keys("appid", "1234"));
        // Init answers only after a server round trip, so the run waits up to 15000 ms for the
        // success callback before loading.
        MainLooper.until(() -> recorder.heard("VALVONEX init: onInitSuccess()"), 15000);
        // The response is queued before loadAd, so the load receives this mraid creative.
        valvonexServer.setAdResponse(valvonexServer.houseAd("mraid", "<b>Valvonex interstitial</b>").toString());
        AdData zone = new AdData(null, keys("zoneid", "31"));
        BaseInterstitial<?> valvonexInterstitial = (BaseInterstitial<?>) adUnit(valvonex + "CustomInterstitial", valvonexSettings);
        valvonexInterstitial.loadAd(zone, (Context) activity, recorder.listener(InterstitialAdListener.class, "VALVONEX interstitial"));
        MainLooper.until(() -> recorder.heard("VALVONEX interstitial: onAdLoadSuccess()"), 15000);
        System.out.println("VALVONEX interstitial: isAdAvailable " + valvonexInterstitial.isAdAvailable(zone));
        valvonexInterstitial.showAd(zone, activity, recorder.listener(InterstitialAdListener.class, "VALVONEX interstitial show"));
        // The full-screen activity is built only after showAd has asked for it. onAdVisible is
        // awaited before back is pressed.
        ValvonexFullScreenActivity fullScreen = startFullScreen();
        MainLooper.until(() -> recorder.heard("VALVONEX interstitial: onAdVisible()"), 10000);
        // Pressing back dismisses the full-screen ad, which the run waits to see reported as
        // onAdClosed.
        fullScreen.onBackPressed();
        MainLooper.until(() -> recorder.heard("VALVONEX interstitial: onAdClosed()"), 5000);

        // The response is swapped for a VAST creative before the rewarded unit loads.
        valvonexServer.setAdResponse(valvonexServer.houseAd("vast", "<script>/* VAST player */</script>").toString());
        AdData rewardedZone = new AdData(null, keys("zoneid", "32"));
        BaseRewardedVideo<?> valvonexRewarded = (BaseRewardedVideo<?>) adUnit(valvonex + "CustomRewardedVideo", valvonexSettings);
        // Taken before the load, this value lets the wait below spot a newly created web view with
        // this interface instead of an older one.
        WebView before = PageLoadingWebView.latestWith("ValvonexVASTJS");
        valvonexRewarded.loadAd(rewardedZone, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "VALVONEX rewarded"));
        MainLooper.until(() -> PageLoadingWebView.latestWith("ValvonexVASTJS") != before, 10000);
        // The creative's part: its VAST player tells the SDK what happens.
        WebViewVastAdRenderer creative = (WebViewVastAdRenderer) shadowOf(PageLoadingWebView.latestWith("ValvonexVASTJS"))
                .getJavascriptInterface("ValvonexVASTJS");
        // The load only finishes once the creative reports it. This plays the player's part after
        // the page has loaded.
        creative.onVastAdLoaded();
        MainLooper.until(() -> recorder.heard("VALVONEX rewarded: onAdLoadSuccess()"), 10000);
        valvonexRewarded.showAd(rewardedZone, activity, recorder.listener(RewardedVideoAdListener.class, "VALVONEX rewarded show"));
        startFullScreen();
        // This gives the shown activity 300 ms of main-looper time before the creative reports the
        // start.
        MainLooper.idleFor(300);
        creative.onVastAdStarted();
        MainLooper.until(() -> recorder.heard("VALVONEX rewarded: onAdOpened()"), 5000);
        // The video finishes before dismissal, and the wait requires both onAdClosed and
        // onAdRewarded in either order.
        creative.didFinishVideo();
        creative.onVastAdDismissed();
        MainLooper.until(() -> recorder.heard("VALVONEX rewarded: onAdClosed()") && recorder.heard("VALVONEX rewarded: onAdRewarded()"), 5000);
        for (LocalServer.Request request : valvonexServer.getRequests()) {
            System.out.println("Valvonex server saw: " + request.method + " " + request.path);
        }
        // Stopping the server ends its listener so it does not outlive this section.
        valvonexServer.stop();

        // Bidding networks on the LevelPlay network API: the network adapter is inited, each ad unit gives its
        // bidding token, then loads the winning bid's server data and shows.
        String yso = "com.ironsource.adapters.yso.";
        NetworkSettings ysoSettings = initNetwork("YSO", yso + "YSOAdapter", keys());
        // In bidding, the first AdData argument carries the winning bid's server data, unlike the
        // custom networks above.
        AdData ysoAd = new AdData("yso-bid-server-data", keys("placementKey", "yso-interstitial"));
        LevelPlayBaseInterstitial<?> ysoInterstitial = (LevelPlayBaseInterstitial<?>) adUnit(yso + "interstitial.YSOInterstitialAdapter", ysoSettings);
        // The bidding token is collected before the load, as the mediation layer would do before
        // an auction.
        ysoInterstitial.collectBiddingData(ysoAd, activity, recorder.listener(BiddingDataCallback.class, "YSO interstitial bidding"));
        ysoInterstitial.loadAd(ysoAd, (Context) activity, recorder.listener(InterstitialAdListener.class, "YSO interstitial"));
        MainLooper.idleFor(100);
        ysoInterstitial.showAd(ysoAd, activity, recorder.listener(InterstitialAdListener.class, "YSO interstitial show"));
        // YsoNetwork keeps the listener of the ad it is displaying in a static field, so the
        // events are fired on it.
        YsoNetwork.getDisplayListener().onDisplay(null);
        YsoNetwork.getDisplayListener().onClick();
        YsoNetwork.getDisplayListener().onClose(true, false);
        // A second show of the same ad after it closed, under its own label, prints what the
        // adapter reports for reuse.
        ysoInterstitial.showAd(ysoAd, activity, recorder.listener(InterstitialAdListener.class, "YSO interstitial show again"));
        LevelPlayBaseRewardedVideo<?> ysoRewarded = (LevelPlayBaseRewardedVideo<?>) adUnit(yso + "rewarded.YSORewardedAdapter", ysoSettings);
        AdData ysoRewardedAd = new AdData("yso-bid-server-data", keys("placementKey", "yso-rewarded"));
        ysoRewarded.loadAd(ysoRewardedAd, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "YSO rewarded"));
        MainLooper.idleFor(100);
        ysoRewarded.showAd(ysoRewardedAd, activity, recorder.listener(RewardedVideoAdListener.class, "YSO rewarded show"));
        YsoNetwork.getDisplayListener().onDisplay(null);
        YsoNetwork.getDisplayListener().onClose(true, true);

        String voodoo = "com.ironsource.adapters.voodoo.";
        NetworkSettings voodooSettings = initNetwork("Voodoo", voodoo + "VoodooAdapter", keys());
        // For each format, the network label comes from the text before the first dot:
        // "interstitial.VoodooInterstitialAdapter" gives "Voodoo interstitial". The instanceof
        // check picks the interface. Any other class falls to the rewarded cast and would throw
        // ClassCastException.
        for (String format : new String[]{"interstitial.VoodooInterstitialAdapter", "rewarded.VoodooRewardedAdapter"}) {
            String who = "Voodoo " + format.substring(0, format.indexOf('.'));
            AdData voodooAd = new AdData("voodoo-bid-server-data", keys("placementId", "voodoo-placement"));
            Object unit = adUnit(voodoo + format, voodooSettings);
            if (unit instanceof LevelPlayBaseInterstitial) {
                LevelPlayBaseInterstitial<?> interstitialUnit = (LevelPlayBaseInterstitial<?>) unit;
                interstitialUnit.collectBiddingData(voodooAd, activity, recorder.listener(BiddingDataCallback.class, who + " bidding"));
                interstitialUnit.loadAd(voodooAd, (Context) activity, recorder.listener(InterstitialAdListener.class, who));
                MainLooper.idleFor(100);
                interstitialUnit.showAd(voodooAd, activity, recorder.listener(InterstitialAdListener.class, who + " show"));
            } else {
                LevelPlayBaseRewardedVideo<?> rewardedUnit = (LevelPlayBaseRewardedVideo<?>) unit;
                rewardedUnit.collectBiddingData(voodooAd, activity, recorder.listener(BiddingDataCallback.class, who + " bidding"));
                rewardedUnit.loadAd(voodooAd, (Context) activity, recorder.listener(RewardedVideoAdListener.class, who));
                MainLooper.idleFor(100);
                rewardedUnit.showAd(voodooAd, activity, recorder.listener(RewardedVideoAdListener.class, who + " show"));
            }
            // The same four events, including a reward, are fired for both formats on the ad that
            // was shown last.
            AdnFullscreenAd voodooShown = AdnSdk.latest;
            voodooShown.getListener().onAdImpression(voodooShown.getAdInfo());
            voodooShown.getListener().onAdClicked(voodooShown.getAdInfo());
            voodooShown.getListener().onAdRewarded(voodooShown.getAdInfo());
            voodooShown.getListener().onAdClosed(voodooShown.getAdInfo());
        }

        String chartboost = "com.ironsource.adapters.chartboost.";
        NetworkSettings chartboostSettings = initNetwork("Chartboost", chartboost + "ChartboostAdapter",
                keys("appId", "chartboost-app", "appSignature", "chartboost-signature"));
        // The location "Level Complete" is reused in every event below, matching the ad the
        // adapter cached.
        AdData chartboostAd = new AdData("chartboost-bid-server-data", keys("adLocation", "Level Complete"));
        LevelPlayBaseRewardedVideo<?> chartboostRewarded = (LevelPlayBaseRewardedVideo<?>) adUnit(chartboost + "rewarded.ChartboostRewardedAdapter", chartboostSettings);
        chartboostRewarded.collectBiddingData(chartboostAd, activity, recorder.listener(BiddingDataCallback.class, "Chartboost rewarded bidding"));
        chartboostRewarded.loadAd(chartboostAd, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "Chartboost rewarded"));
        MainLooper.idleFor(100);
        // Rewarded.latest is read after the load to print the bid response the adapter handed to
        // the cached ad.
        System.out.println("Chartboost rewarded: cached with bid " + Rewarded.latest.getBidResponse());
        chartboostRewarded.showAd(chartboostAd, activity, recorder.listener(RewardedVideoAdListener.class, "Chartboost rewarded show"));
        Rewarded chartboostShown = Rewarded.latest;
        chartboostShown.getCallback().onImpressionRecorded(new ImpressionEvent("Level Complete"));
        chartboostShown.getCallback().onAdClicked(new ClickEvent("Level Complete"), null);
        chartboostShown.getCallback().onRewardEarned(new RewardEvent("Level Complete", 10));
        chartboostShown.getCallback().onAdDismiss(new DismissEvent("Level Complete"));

        // PubMatic: the network adapter alone; two inits while the SDK is starting are both answered.
        LevelPlayBaseAdapter pubmatic = (LevelPlayBaseAdapter) Class.forName("com.ironsource.adapters.pubmatic.PubMaticAdapter")
                .getConstructor().newInstance();
        System.out.println("PubMatic: adapter " + pubmatic.getAdapterVersion() + ", SDK " + pubmatic.getNetworkSDKVersion());
        AdData pubmaticKeys = new AdData(null, keys("publisherId", "156276", "profileId", "1165"));
        pubmatic.init(pubmaticKeys, activity, recorder.listener(NetworkInitializationListener.class, "PubMatic init"));
        // Both init calls come before the looper runs, so the second arrives while the first is
        // still pending. Each listener's label shows its own answer.
        pubmatic.init(pubmaticKeys, activity, recorder.listener(NetworkInitializationListener.class, "PubMatic init (queued)"));
        MainLooper.idleFor(100);
        // Metadata values arrive as a list of strings. The child-directed flag is read back from
        // OpenWrapSDK.coppa.
        pubmatic.setMetaData("LevelPlay_ChildDirected", java.util.List.of("true"));
        System.out.println("PubMatic: COPPA " + OpenWrapSDK.coppa);

        // TorneRel: init once, consent, interstitial, rewarded video and banner.
        String tornerel = "com.ironsource.adapters.custom.tornerel.TorneRel";
        NetworkSettings tornerelSettings = initNetwork("TorneRel", tornerel + "CustomAdapter", keys("appKey", "tornerel-app"));
        ((BaseAdapter) tornerelSettings.getNetworkAdapter()).setConsent(true);
        System.out.println("TorneRel: app key " + TorneRelAds.appKey + ", channel " + TorneRelAds.channel + ", LGPD consent " + TorneRelAds.lgpdConsent);
        AdData tornerelPlacement = new AdData(null, keys("placementId", "tornerel-interstitial"));
        BaseInterstitial<?> tornerelInterstitial = (BaseInterstitial<?>) adUnit(tornerel + "CustomInterstitial", tornerelSettings);
        tornerelInterstitial.loadAd(tornerelPlacement, (Context) activity, recorder.listener(InterstitialAdListener.class, "TorneRel interstitial"));
        MainLooper.idleFor(100);
        tornerelInterstitial.showAd(tornerelPlacement, activity, recorder.listener(InterstitialAdListener.class, "TorneRel interstitial show"));
        OnTorneRelInterstitialListener tornerelEvents = TorneRelInterstitialAds.latest.getListener();
        tornerelEvents.onAdShown();
        tornerelEvents.onAdClicked();
        // The click is fired twice to show how a repeated click reaches the LevelPlay listener.
        tornerelEvents.onAdClicked();
        tornerelEvents.onAdClosed();
        AdData tornerelRewardedPlacement = new AdData(null, keys("placementId", "tornerel-rewarded"));
        BaseRewardedVideo<?> tornerelRewarded = (BaseRewardedVideo<?>) adUnit(tornerel + "CustomRewardedVideo", tornerelSettings);
        tornerelRewarded.loadAd(tornerelRewardedPlacement, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "TorneRel rewarded"));
        MainLooper.idleFor(100);
        tornerelRewarded.showAd(tornerelRewardedPlacement, activity, recorder.listener(RewardedVideoAdListener.class, "TorneRel rewarded show"));
        OnTorneRelRewardListener rewardEvents = TorneRelRewardedAds.latest.getListener();
        rewardEvents.onAdShown();
        rewardEvents.onVideoStart();
        rewardEvents.onVideoCompleted();
        rewardEvents.onRewarded(new TorneRelRewardedAds.RewardItem("coins", 50));
        rewardEvents.onAdClosed();
        BaseBanner<?> tornerelBanner = (BaseBanner<?>) adUnit(tornerel + "CustomBanner", tornerelSettings);
        // RECTANGLE is passed here, and the banner's size is printed from TorneRelBannerAds below
        // to compare.
        tornerelBanner.loadAd(new AdData(null, keys("placementId", "tornerel-banner")), activity, ISBannerSize.RECTANGLE,
                recorder.listener(BannerAdListener.class, "TorneRel banner"));
        MainLooper.idleFor(100);
        System.out.println("TorneRel banner: size " + TorneRelBannerAds.latest.getAdSize());

        // AscendX: bids through the Prebid SDK to its Prebid Server (a stand-in on this machine).
        PrebidServer prebidServer = new PrebidServer();
        // The auction URL is set before the adapter inits, so every Prebid request goes to this
        // local server.
        PrebidMobile.setCustomServerUrl(prebidServer.getAuctionUrl());
        String ascendx = "com.ironsource.adapters.custom.ascendx.AscendX";
        NetworkSettings ascendxSettings = initNetwork("AscendX", ascendx + "CustomAdapter", keys("appId", "ascendx-account"));
        MainLooper.until(() -> recorder.heard("AscendX init: onInitSuccess()"), 10000);
        // The bid's price of 2.5 is above the floorPrice of 1.0 that the ad data sends with the
        // request.
        prebidServer.setBids(prebidServer.bid("levelplay-bid", 2.5, "<div>AscendX interstitial</div>", null, null));
        AdData ascendxAd = new AdData(null, keys("adUnitId", "ascendx-interstitial", "floorPrice", "1.0", "fetch", "true"));
        BaseInterstitial<?> ascendxInterstitial = (BaseInterstitial<?>) adUnit(ascendx + "CustomInterstitial", ascendxSettings);
        // One listener serves both load and show, so every callback, including onAdClosed, carries
        // the label "AscendX interstitial".
        InterstitialAdListener ascendxListener = recorder.listener(InterstitialAdListener.class, "AscendX interstitial");
        ascendxInterstitial.loadAd(ascendxAd, (Context) activity, ascendxListener);
        MainLooper.until(() -> recorder.heard("AscendX interstitial: onAdLoadSuccess()"), 10000);
        System.out.println("AscendX interstitial: isAdAvailable " + ascendxInterstitial.isAdAvailable(ascendxAd));
        ascendxInterstitial.showAd(ascendxAd, activity, ascendxListener);
        MainLooper.idleFor(100);
        // showing is the interstitial currently on screen. Clicking and closing it fires what a
        // user would.
        InterstitialView.showing.click();
        InterstitialView.showing.close();
        MainLooper.until(() -> recorder.heard("AscendX interstitial: onAdClosed()"), 5000);
        ascendxInterstitial.destroyAd(ascendxAd);
        for (LocalServer.Request request : prebidServer.getRequests()) {
            System.out.println("Prebid server saw: " + request.method + " " + request.path);
        }
        prebidServer.stop();

        // Maticoo: banner.
        String maticoo = "com.ironsource.adapters.custom.maticoo.Maticoo";
        NetworkSettings maticooSettings = initNetwork("Maticoo", maticoo + "CustomAdapter", keys("app_key", "maticoo-app"));
        // The map holds Objects, so can_close_ad is a Boolean here while the other values are
        // strings.
        AdData placement = new AdData(null, keys("placement_id", "banner-placement", "can_close_ad", true));
        BaseBanner<?> banner = (BaseBanner<?>) adUnit(maticoo + "CustomBanner", maticooSettings);
        banner.loadAd(placement, activity, ISBannerSize.BANNER, recorder.listener(BannerAdListener.class, "Maticoo banner"));
        MainLooper.idleFor(100);
        BannerAd maticooBanner = BannerAd.latest;
        // The ids carry the same placement id as the ad data, so the events match the loaded
        // banner.
        MaticooIds ids = new MaticooIds("banner-placement");
        maticooBanner.getAdListener().onBannerAdShow(ids);
        maticooBanner.getAdListener().onBannerAdClicked(ids);
        maticooBanner.getAdListener().onBannerAdLeaveApp(ids);
        banner.destroyAd(placement);
        // isDestroyed on the SDK banner shows whether destroyAd reached it.
        System.out.println("Maticoo banner destroyed: " + maticooBanner.isDestroyed());
        // Reports gathered by ZMaticooAds during the banner's life are printed last.
        for (String report : ZMaticooAds.reports) {
            System.out.println("Maticoo report: " + report);
        }
    }
}
