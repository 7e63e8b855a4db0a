import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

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
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.quatebex.testing.Recorder;
import com.valvonex.sdk.ValvonexFullScreenActivity;
import com.valvonex.sdk.ad.WebViewVastAdRenderer;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;
import com.zmaticoo.sdk.base.common.MaticooIds;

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
    private final Recorder recorder = new Recorder(true);
    private Activity activity;

    private static Map<String, Object> keys(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Creates the network adapter by name and inits it, as LevelPlay does; returns the settings of its ad units. */
    private NetworkSettings initNetwork(String network, String adapterClass, Map<String, Object> networkKeys) throws Exception {
        BaseAdapter adapter = (BaseAdapter) Class.forName(adapterClass).getConstructor().newInstance();
        System.out.println(network + ": adapter " + adapter.getAdapterVersion() + ", SDK " + adapter.getNetworkSDKVersion());
        adapter.init(new AdData(null, networkKeys), activity.getApplicationContext(),
                recorder.listener(NetworkInitializationListener.class, network + " init"));
        MainLooper.idleFor(100);
        return new NetworkSettings(network, adapter);
    }

    private static Object adUnit(String adUnitClass, NetworkSettings settings) throws Exception {
        return Class.forName(adUnitClass).getConstructor(NetworkSettings.class).newInstance(settings);
    }

    private ValvonexFullScreenActivity startFullScreen() {
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        return Robolectric.buildActivity(ValvonexFullScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextProvider.getInstance().updateActivity(activity);

        // LineAdsNetwork (the Five SDK): interstitial and rewarded video.
        String line = "com.ironsource.adapters.custom.lineadsnetwork.LineAdsNetwork";
        NetworkSettings lineSettings = initNetwork("LineAdsNetwork", line + "CustomAdapter", keys("app_id", "10001", "is_test", "true"));
        AdData slot = new AdData(null, keys("slot_id", "interstitial-slot"));
        BaseInterstitial<?> interstitial = (BaseInterstitial<?>) adUnit(line + "CustomInterstitial", lineSettings);
        interstitial.loadAd(slot, (Context) activity, recorder.listener(InterstitialAdListener.class, "LineAdsNetwork interstitial"));
        MainLooper.idleFor(100);
        System.out.println("LineAdsNetwork interstitial: isAdAvailable " + interstitial.isAdAvailable(slot));
        interstitial.showAd(slot, activity, recorder.listener(InterstitialAdListener.class, "LineAdsNetwork interstitial show"));
        MainLooper.idleFor(100);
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
        shown = FiveAdFullScreen.latest;
        shown.getViewEventListener().onFiveAdImpression(shown);
        shown.getViewEventListener().onFiveAdViewThrough(shown);
        shown.getViewEventListener().onFiveAdClose(shown);
        rewarded.destroyAd(rewardedSlot);

        // VALVONEX: the Valvonex SDK as a custom network, against its ad server (a stand-in on this machine).
        ValvonexAdServer valvonexServer = new ValvonexAdServer();
        valvonexServer.setConfig("{}");
        Config.setServer(valvonexServer.getUrl());
        String valvonex = "com.ironsource.adapters.custom.valvonex.VALVONEX";
        NetworkSettings valvonexSettings = initNetwork("VALVONEX", valvonex + "CustomAdapter", keys("appid", "1234"));
        MainLooper.until(() -> recorder.heard("VALVONEX init: onInitSuccess()"), 15000);
        valvonexServer.setAdResponse(valvonexServer.houseAd("mraid", "<b>Valvonex interstitial</b>").toString());
        AdData zone = new AdData(null, keys("zoneid", "31"));
        BaseInterstitial<?> valvonexInterstitial = (BaseInterstitial<?>) adUnit(valvonex + "CustomInterstitial", valvonexSettings);
        valvonexInterstitial.loadAd(zone, (Context) activity, recorder.listener(InterstitialAdListener.class, "VALVONEX interstitial"));
        MainLooper.until(() -> recorder.heard("VALVONEX interstitial: onAdLoadSuccess()"), 15000);
        System.out.println("VALVONEX interstitial: isAdAvailable " + valvonexInterstitial.isAdAvailable(zone));
        valvonexInterstitial.showAd(zone, activity, recorder.listener(InterstitialAdListener.class, "VALVONEX interstitial show"));
        ValvonexFullScreenActivity fullScreen = startFullScreen();
        MainLooper.until(() -> recorder.heard("VALVONEX interstitial: onAdVisible()"), 10000);
        fullScreen.onBackPressed();
        MainLooper.until(() -> recorder.heard("VALVONEX interstitial: onAdClosed()"), 5000);

        valvonexServer.setAdResponse(valvonexServer.houseAd("vast", "<script>/* VAST player */</script>").toString());
        AdData rewardedZone = new AdData(null, keys("zoneid", "32"));
        BaseRewardedVideo<?> valvonexRewarded = (BaseRewardedVideo<?>) adUnit(valvonex + "CustomRewardedVideo", valvonexSettings);
        WebView before = PageLoadingWebView.latestWith("ValvonexVASTJS");
        valvonexRewarded.loadAd(rewardedZone, (Context) activity, recorder.listener(RewardedVideoAdListener.class, "VALVONEX rewarded"));
        MainLooper.until(() -> PageLoadingWebView.latestWith("ValvonexVASTJS") != before, 10000);
        // The creative's part: its VAST player tells the SDK what happens.
        WebViewVastAdRenderer creative = (WebViewVastAdRenderer) shadowOf(PageLoadingWebView.latestWith("ValvonexVASTJS"))
                .getJavascriptInterface("ValvonexVASTJS");
        creative.onVastAdLoaded();
        MainLooper.until(() -> recorder.heard("VALVONEX rewarded: onAdLoadSuccess()"), 10000);
        valvonexRewarded.showAd(rewardedZone, activity, recorder.listener(RewardedVideoAdListener.class, "VALVONEX rewarded show"));
        startFullScreen();
        MainLooper.idleFor(300);
        creative.onVastAdStarted();
        creative.didFinishVideo();
        creative.onVastAdDismissed();
        MainLooper.until(() -> recorder.heard("VALVONEX rewarded: onAdClosed()") && recorder.heard("VALVONEX rewarded: onAdRewarded()"), 5000);
        for (ValvonexAdServer.Request request : valvonexServer.getRequests()) {
            System.out.println("Valvonex server saw: " + request.method + " " + request.path);
        }
        valvonexServer.stop();

        // Maticoo: banner.
        String maticoo = "com.ironsource.adapters.custom.maticoo.Maticoo";
        NetworkSettings maticooSettings = initNetwork("Maticoo", maticoo + "CustomAdapter", keys("app_key", "maticoo-app"));
        AdData placement = new AdData(null, keys("placement_id", "banner-placement", "can_close_ad", true));
        BaseBanner<?> banner = (BaseBanner<?>) adUnit(maticoo + "CustomBanner", maticooSettings);
        banner.loadAd(placement, activity, ISBannerSize.BANNER, recorder.listener(BannerAdListener.class, "Maticoo banner"));
        MainLooper.idleFor(100);
        BannerAd maticooBanner = BannerAd.latest;
        MaticooIds ids = new MaticooIds("banner-placement");
        maticooBanner.getAdListener().onBannerAdShow(ids);
        maticooBanner.getAdListener().onBannerAdClicked(ids);
        maticooBanner.getAdListener().onBannerAdLeaveApp(ids);
        banner.destroyAd(placement);
        System.out.println("Maticoo banner destroyed: " + maticooBanner.isDestroyed());
    }
}
