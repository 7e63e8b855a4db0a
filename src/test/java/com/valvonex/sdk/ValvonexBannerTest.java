/*
 * Drives the banner against the ad server from SdkInit. Each test sets the server's next ad
 * response, and load() creates a banner, attaches it to the activity's content frame, records
 * every listener callback as a string in heard and pumps the main looper until the first one
 * arrives. Tests cover a shown ad and its trackers, a non-activity context, a failing adapter, an
 * adapter answering after the timeout, and refresh while hidden, visible and destroyed. Tests that
 * change the global load timeout put it back in a finally block so later tests are unaffected.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.valvonex.sdk.customevent.CustomEventBanner;
import com.valvonex.sdk.customevent.CustomEventLoadListener;
import com.valvonex.sdk.customevent.CustomEventReservationManager;
import com.valvonex.sdk.customevent.CustomEventShowListener;
import com.valvonex.server.ValvonexAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class ValvonexBannerTest {
    /**
     * This is assigned before each test from SdkInit, which builds the server and inits the SDK
     * only on first use, so tracker counts can carry over from earlier tests.
     */
    private static ValvonexAdServer server;
    /**
     * It is written by listener callbacks and read by the waiting loops; the copy-on-write list
     * lets both touch it without a lock.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void initOnce() throws Exception {
        server = SdkInit.server();
        activity = SdkInit.activity();
    }

    private ValvonexBanner load(Context context, JSONObject adResponse) {
        server.setAdResponse(adResponse.toString());
        ValvonexBanner banner = new ValvonexBanner(context);
        // Only an activity context is attached to the content frame; the application-context test
        // relies on its banner staying detached.
        if (context instanceof Activity) {
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        }
        banner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) {
                heard.add("loaded");
            }

            @Override
            public void onAdFailed(ValvonexBanner b, Reason reason) {
                heard.add("failed " + reason);
            }
        });
        banner.loadAd(42);
        // Callers read heard.get(0) next, which throws if no callback came within the 15 s.
        MainLooper.until(() -> !heard.isEmpty(), 15000);
        return banner;
    }

    @Test
    public void bannerShowsHouseAdAndFiresTrackers() throws Exception {
        // This is a baseline, since loads in other tests also hit this tracker on the shared
        // server.
        int requested = server.count("/track/requested");
        ValvonexBanner banner = load(activity, server.houseAd("mraid", "<b>ad</b>"));
        assertEquals("loaded", heard.get(0));
        assertEquals(1, banner.getChildCount());
        // The used tracker can fire after onAdLoaded, so the test waits for it before counting.
        MainLooper.until(() -> server.count("/track/used") > 0, 5000);
        assertEquals(requested + 1, server.count("/track/requested"));
        assertEquals(1, server.count("/track/received"));
        banner.destroy();
    }

    @Test
    public void nonActivityContextFailsWithInvalidParam() throws Exception {
        load(RuntimeEnvironment.getApplication(), server.houseAd("mraid", "<b>ad</b>"));
        assertEquals("failed INVALID_PARAM", heard.get(0));
    }

    @Test
    public void everyAdFailingGivesNoFill() throws Exception {
        JSONObject response = server.houseAd("mraid", "<b>ad</b>");
        // Pointing the ad at an adapter class that does not exist makes that ad fail; the test
        // expects the whole load to end as NO_FILL.
        response.getJSONArray("adList").getJSONObject(0).put("custom_event_class", "com.example.MissingAdapter");
        ValvonexBanner banner = load(activity, response);
        assertEquals("failed NO_FILL", heard.get(0));
        banner.destroy();
    }

    /** A network whose ad loads 800 ms after it is asked for. */
    public static class SlowNetworkBanner implements CustomEventBanner {
        /**
         * Every getInstance call returns this one object, so the flag the test polls is the one
         * set on any adapter obtained through getInstance.
         */
        static final SlowNetworkBanner instance = new SlowNetworkBanner();
        /**
         * It is set by destroy and polled by the test's wait loop, hence volatile.
         */
        volatile boolean destroyed;

        public static SlowNetworkBanner getInstance(String data) {
            return instance;
        }

        @Override
        public void loadBannerAd(Context context, CustomEventLoadListener listener, String data,
                                 Map<String, Object> localExtras, String requestToken) {
            // It answers 800 ms after the request, on the main looper, whatever context or data it
            // is given.
            new Handler(Looper.getMainLooper()).postDelayed(listener::onAdLoaded, 800);
        }

        @Override
        public void showBannerAd(ViewGroup bannerView, CustomEventShowListener listener) {
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    @Test
    public void anAdLoadedAfterMediationTimedOutIsDestroyedAndReleased() throws Exception {
        // This sets a global 1000 ms load timeout; the test expects the load to end as TIMED_OUT
        // under it, even though the adapter's own limit below is 3000 ms.
        com.valvonex.sdk.util.Config.parse(new JSONObject("{\"load_ad_timeout_milliseconds\":1000}"));
        try {
            JSONObject response = server.houseAd("mraid", "<b>ad</b>").put("load_custom_event_timeout_milliseconds", 3000);
            response.getJSONArray("adList").getJSONObject(0)
                    .put("custom_event_class", SlowNetworkBanner.class.getName());
            ValvonexBanner banner = load(activity, response);
            assertEquals("failed TIMED_OUT", heard.get(0));
            // The late answer must still lead to the adapter being destroyed within 3 s.
            MainLooper.until(() -> SlowNetworkBanner.instance.destroyed, 3000);
            // Reserving the same instance succeeds again only if the timed-out load has let go of
            // it.
            assertTrue(CustomEventReservationManager.reserve(SlowNetworkBanner.instance));
            banner.destroy();
        } finally {
            com.valvonex.sdk.util.Config.parse(new JSONObject("{\"load_ad_timeout_milliseconds\":10000}"));
        }
    }

    @Test
    public void refreshSkipsWhileHiddenFollowsIntervalAndEndsAfterDestroy() throws Exception {
        // The refresh interval is 15 s; the hidden phase below idles 16 s, one second past it.
        JSONObject response = server.houseAd("mraid", "<b>ad</b>").put("banner_ad_refresh_milliseconds", 15000);
        // This is a baseline of ad requests; the initial load adds one.
        int adRequests = server.count("/vrts/request.vap");
        ValvonexBanner banner = load(activity, response);
        View ad = banner.getChildAt(0);
        banner.setVisibility(View.GONE);
        MainLooper.idleFor(16000);
        // While the banner is hidden there is no second callback, still one request and the same
        // child view, so the refresh was skipped.
        assertEquals(List.of("loaded"), heard);
        assertEquals(adRequests + 1, server.count("/vrts/request.vap"));
        assertSame(ad, banner.getChildAt(0));

        banner.setVisibility(View.VISIBLE);
        // Once the banner is visible, a refresh request must follow within 20 s.
        MainLooper.until(() -> server.count("/vrts/request.vap") == adRequests + 2, 20000);

        // Resume after destroy must not restart refreshing; the final count at the end covers this
        // banner too.
        banner.destroy();
        banner.resume();
        // Nor does a banner whose ad was never asked for refresh when its activity resumes.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ValvonexBanner neverLoaded = new ValvonexBanner(screen.get());
        // An interval is set, so only the missing first load keeps this banner from refreshing.
        neverLoaded.updateRefreshIntervalFromServer(15000);
        screen.get().setContentView(neverLoaded);
        screen.pause().resume();
        // 17 s is past the 15 s interval, yet the count must still be the two requests from
        // before.
        MainLooper.idleFor(17000);
        assertEquals(adRequests + 2, server.count("/vrts/request.vap"));
    }
}
