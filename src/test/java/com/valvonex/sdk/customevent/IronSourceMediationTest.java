/*
 * Tests of the ironSource custom events, run in name order because they share state across tests:
 * the static server, the SDK's initialized state, and the static records of the `IronSource` test
 * class. Test a runs before any initialization, b initializes the SDK and with it ironSource, c
 * and d load mediated ads through b's server, and e drives banner sizes directly.
 * `IronSource.fire...` calls play the ironSource callbacks that move each load or show on.
 */
package com.valvonex.sdk.customevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.Recorder;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ValvonexSdkListener;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IronSourceMediationTest {
    /**
     * Static because JUnit creates a new instance for each test, and c and d reuse the server that
     * b starts.
     */
    private static ValvonexAdServer server;
    private final Recorder recorder = new Recorder(false);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void a_bannerLoadBeforeIronSourceInitFails() {
        IronSourceCustomEventBanner.getInstance("").loadBannerAd(activity,
                recorder.listener(CustomEventLoadListener.class, "load"), "{}", Map.of(), null);
        assertEquals(List.of("load: onAdFailedToLoad(CUSTOM_EVENT_ERROR)"), recorder.calls);
    }

    @Test
    public void b_sdkInitInitsIronSourceWithItsAppId() throws Exception {
        server = new ValvonexAdServer();
        // The mediated source's `custom_event_data` carries the app id that ironSource is expected
        // to be initialized with.
        JSONObject source = new JSONObject().put("custom_event_class", IronSourceCustomEventBanner.class.getName())
                .put("custom_event_data", "{\"appId\":\"is-app-key\"}");
        server.setConfig(new JSONObject().put("external_sdk_init_timeout_milliseconds", 100)
                .put("mediated_ad_sources", new JSONArray().put(source)).toString());
        Config.setServer(server.getUrl());
        ValvonexSdk.init(activity, 77, new ValvonexSdkListener() {
            @Override
            public void onSdkInitialized() {
                recorder.record("sdk: onSdkInitialized()");
            }
        });
        // Waits both for the SDK callback and for the ironSource custom event's own init flag,
        // since either may finish last.
        MainLooper.until(() -> recorder.heard("sdk: onSdkInitialized()") && IronSourceCustomEvent.getSdkInitCompleted(), 15000);
        assertEquals("is-app-key", IronSource.appKey);
    }

    /** An ad response whose one ad is mediated through ironSource, as the ad server sends it. */
    private JSONObject mediatedAd(Class<?> customEvent) throws Exception {
        // Takes a house ad with empty markup and rewrites its first ad to be mediated through
        // ironSource with the given custom event class and placement "Lobby".
        JSONObject response = server.houseAd("mraid", "");
        response.getJSONArray("adList").getJSONObject(0).put("ad_engine", "ironsource").put("custom_event_class", customEvent.getName())
                .put("custom_event_data", "{\"placement\":\"Lobby\"}");
        return response;
    }

    @Test
    public void c_ironSourceBannerShowsInValvonexBanner() throws Exception {
        server.setAdResponse(mediatedAd(IronSourceCustomEventBanner.class).toString());
        ValvonexBanner banner = new ValvonexBanner(activity);
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) {
                recorder.record("banner loaded");
            }
        });
        banner.loadAd(21);
        // The wait ends once a banner layout exists and has a placement, meaning the custom event
        // has asked ironSource to load.
        MainLooper.until(() -> !IronSource.banners.isEmpty() && IronSource.banners.get(0).getPlacementName() != null, 10000);
        IronSourceBannerLayout layout = IronSource.banners.get(0);
        assertSame(ISBannerSize.BANNER, layout.getSize());
        assertEquals("Lobby", layout.getPlacementName());
        // Simulating ironSource's load success makes the banner report loaded and puts the
        // ironSource layout inside it.
        IronSource.fireBannerLoaded(layout);
        MainLooper.until(() -> recorder.heard("banner loaded"), 5000);
        assertSame(banner, layout.getParent());
        banner.destroy();
    }

    @Test
    public void d_ironSourceInterstitialLoadsShowsAndCloses() throws Exception {
        server.setAdResponse(mediatedAd(IronSourceCustomEventInterstitial.class).toString());
        ValvonexInterstitial interstitial = new ValvonexInterstitial(activity).setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) { recorder.record("loaded"); }

            @Override
            public void onAdShown(ValvonexInterstitial i) { recorder.record("shown"); }

            @Override
            public void onAdDismissed(ValvonexInterstitial i) { recorder.record("dismissed"); }
        });
        interstitial.loadAd(22);
        // Each stage waits for the previous one: one interstitial load, then ready leads to
        // "loaded", show uses placement "Lobby", opened leads to "shown", and closed leads to
        // "dismissed".
        MainLooper.until(() -> IronSource.interstitialLoads == 1, 10000);
        IronSource.fireInterstitialReady();
        MainLooper.until(() -> recorder.heard("loaded"), 5000);
        interstitial.showAd();
        MainLooper.until(() -> IronSource.shownPlacement != null, 5000);
        assertEquals("Lobby", IronSource.shownPlacement);
        IronSource.fireInterstitialOpened();
        MainLooper.until(() -> recorder.heard("shown"), 5000);
        IronSource.fireInterstitialClosed();
        MainLooper.until(() -> recorder.heard("dismissed"), 5000);
    }

    @Test
    public void e_bannerSizeFollowsTheExtras() {
        // Width and height extras map to ironSource sizes: 320x50 to BANNER, 300x250 to RECTANGLE,
        // 320x90 to LARGE, and 728x90 to SMART.
        double[][] sizes = {{320, 50}, {300, 250}, {320, 90}, {728, 90}};
        for (double[] size : sizes) {
            IronSourceCustomEventBanner.getInstance("").loadBannerAd(activity,
                    recorder.listener(CustomEventLoadListener.class, "load"), "{}",
                    Map.of("valvonexAdWidth", size[0], "valvonexAdHeight", size[1]), null);
        }
        // Earlier tests added layouts to the same static list, so only the last four are compared.
        int n = IronSource.banners.size();
        assertEquals(List.of(ISBannerSize.BANNER, ISBannerSize.RECTANGLE, ISBannerSize.LARGE, ISBannerSize.SMART),
                List.of(IronSource.banners.get(n - 4).getSize(), IronSource.banners.get(n - 3).getSize(),
                        IronSource.banners.get(n - 2).getSize(), IronSource.banners.get(n - 1).getSize()));
    }
}
