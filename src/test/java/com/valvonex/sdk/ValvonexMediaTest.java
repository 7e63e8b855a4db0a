/*
 * Covers the SDK's media formats on Robolectric: a banner played by the video-view VAST adapter,
 * VAST creatives rendered in a web view for an interstitial and for digital audio, and Open
 * Measurement sessions. Each test sets the shared server's ad response, loads the ad on the test
 * activity and records listener callbacks in heard. Tracker URLs point back at the server, so its
 * counts tell how often each tracker fired. The web-view renderer is itself the page's
 * ValvonexVASTJS interface, so tests call its methods to play the creative's part, while pageRan
 * checks which scripts the SDK sent into the page. Robolectric's video view and media player never
 * act on their own, so tests fire their prepared, completion and error listeners by hand.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.quatebex.testing.Views;
import com.valvonex.sdk.ad.AdRendererEvent;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.ad.WebViewVastAdRenderer;
import com.valvonex.sdk.customevent.CustomEventLoadListener;
import com.valvonex.sdk.customevent.ValvonexVideoViewVastCustomEventBanner;
import com.valvonex.server.ValvonexAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class ValvonexMediaTest {
    private static ValvonexAdServer server;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void initOnce() throws Exception {
        server = SdkInit.server();
        activity = SdkInit.activity();
    }

    /**
     * This builds a one-element tracker list pointing at the server, so a hit shows up in
     * server.count under the same name.
     */
    private JSONArray track(String name) {
        return new JSONArray().put(server.getUrl() + "/track/" + name);
    }

    /** A finger's tap: down and up, given to the receiver at x, y in its coordinates. */
    private static void tap(View receiver, float x, float y) {
        // The finger goes down now and up 50 ms later at the same point, with no movement between,
        // so the receiver sees a plain tap.
        long now = SystemClock.uptimeMillis();
        receiver.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        receiver.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void videoViewVastPlaysFiresEachQuartileOnceShowsEndCardAndOpensClick() throws Exception {
        // The adapter data holds the video, sound on, one tracker per stage, a click target and an
        // end-card image; everything except the click target is served by the test server.
        JSONObject data = new JSONObject().put("video_url", server.getUrl() + "/v.mp4").put("sound_on", 1)
                .put("trackers_start", track("start")).put("trackers_q1", track("q1")).put("trackers_q2", track("q2"))
                .put("trackers_q3", track("q3")).put("trackers_complete", track("complete"))
                .put("click_url", "https://example.com/click").put("endcard_url", server.getUrl() + "/card.png");
        // The house ad's markup is empty; the adapter class and its data decide what plays.
        JSONObject response = server.houseAd("vast", "");
        response.getJSONArray("adList").getJSONObject(0)
                .put("custom_event_class", ValvonexVideoViewVastCustomEventBanner.class.getName())
                .put("custom_event_data", data.toString());
        server.setAdResponse(response.toString());

        // The banner is attached to the content frame so the video view gets a window and a
        // location for the tap below.
        ValvonexBanner banner = new ValvonexBanner(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) { heard.add("loaded"); }

            @Override
            public void onAdVideoStarted(ValvonexBanner b) { heard.add("videoStarted"); }

            @Override
            public void onAdVideoCompleted(ValvonexBanner b) { heard.add("videoCompleted"); }

            @Override
            public void onAdClicked(ValvonexBanner b) { heard.add("clicked"); }
        });
        banner.loadAd(9);
        MainLooper.until(() -> Views.find(banner, VideoView.class) != null, 15000);
        VideoView video = Views.find(banner, VideoView.class);
        assertEquals(server.getUrl() + "/v.mp4", shadowOf(video).getVideoURIString());
        // A 20000 ms duration puts the quartiles at 5000, 10000 and 15000 ms, the positions sought
        // below.
        shadowOf(video).setDuration(20000);
        // Robolectric's player never prepares itself, so the prepared listener is called by hand
        // to start playback.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        MainLooper.until(() -> heard.contains("loaded") && heard.contains("videoStarted"), 10000);
        // Back from the background while paused: the player prepares again, stays paused and reports nothing new.
        video.pause();
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        MainLooper.idleFor(100);
        assertFalse(video.isPlaying());
        // There is still one videoStarted, so the repeat preparation reported nothing.
        assertEquals(1, heard.stream().filter("videoStarted"::equals).count());
        // Playback resumes for the rest of the test.
        video.start();
        // The listener is kept before the banner is destroyed, because the last line calls it
        // afterwards.
        MediaPlayer.OnErrorListener onError = shadowOf(video).getOnErrorListener();

        // Through the window's views, as a finger does: the video view takes no gesture, so only the down reaches it.
        int[] at = new int[2];
        // Window coordinates are needed because the tap starts at the root view and must land 5 px
        // inside the video.
        video.getLocationInWindow(at);
        tap(video.getRootView(), at[0] + 5, at[1] + 5);
        MainLooper.until(() -> heard.contains("clicked"), 5000);
        // One tap gives exactly one clicked callback.
        assertEquals(1, heard.stream().filter("clicked"::equals).count());
        assertEquals("https://example.com/click", shadowOf(activity).getNextStartedActivity().getDataString());
        // The tap opened one activity only.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Each quartile is sought in turn, with 1.1 s of idling after each, so the SDK's timed
        // work sees each position before the next jump.
        for (int position : new int[]{5000, 10000, 15000}) {
            video.seekTo(position);
            MainLooper.idleFor(1100);
        }
        assertEquals(1, server.count("/track/start"));
        assertEquals(1, server.count("/track/q3"));
        // The complete tracker is held back until the player reports completion, even at the 15000
        // ms mark.
        assertEquals(0, server.count("/track/complete"));
        // This is the completion the player would report at the end of the video.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        MainLooper.until(() -> server.count("/track/complete") == 1 && heard.contains("videoCompleted"), 5000);
        assertEquals(1, server.count("/track/q1"));
        assertEquals(1, server.count("/track/q2"));

        // After completion the banner shows the end card in a web view.
        MainLooper.until(() -> Views.find(banner, WebView.class) != null, 5000);
        WebView endCard = Views.find(banner, WebView.class);
        // The end card's loaded HTML refers to the image from the adapter data.
        assertTrue(shadowOf(endCard).getLastLoadDataWithBaseURL().data.contains("/card.png"));
        // Robolectric measures no web view (it stays 0x0), so the end card gets the tap itself.
        tap(endCard, 5, 5);
        // The end card opens the same click target as the video.
        assertEquals("https://example.com/click", shadowOf(activity).getNextStartedActivity().getDataString());
        banner.destroy();
        // A playback error is handled, so the player never turns it into a completion.
        assertTrue(onError.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
    }

    @Test
    public void videoViewVastWithoutVideoUrlFailsAsInvalidContent() throws Exception {
        // The adapter input is zoneType plus customEventData as a JSON string, with sound_on but
        // no video_url.
        String data = new JSONObject().put("zoneType", "vast")
                .put("customEventData", new JSONObject().put("sound_on", 1).toString()).toString();
        List<String> result = new CopyOnWriteArrayList<>();
        // The adapter is called directly, with no extras and no request token; the missing video
        // must fail the load as INVALID_AD_CONTENT.
        ValvonexVideoViewVastCustomEventBanner.getInstance("").loadBannerAd(activity, new CustomEventLoadListener() {
            @Override
            public void onAdLoaded() { result.add("loaded"); }

            @Override
            public void onAdFailedToLoad(Reason reason) { result.add(String.valueOf(reason)); }
        }, data, null, null);
        MainLooper.until(() -> !result.isEmpty(), 5000);
        assertEquals("INVALID_AD_CONTENT", result.get(0));
    }

    /**
     * This waits for a page newer than previous that has the ValvonexVASTJS interface, then
     * returns the renderer bound as that interface; taking previous before loadAd keeps a page
     * from an earlier test from being picked.
     */
    private WebViewVastAdRenderer awaitVastPage(WebView previous) {
        MainLooper.until(() -> PageLoadingWebView.latestWith("ValvonexVASTJS") != previous, 10000);
        return (WebViewVastAdRenderer) shadowOf(PageLoadingWebView.latestWith("ValvonexVASTJS"))
                .getJavascriptInterface("ValvonexVASTJS");
    }

    /**
     * This is true when the latest such page has been sent exactly this script, as recorded by the
     * PageLoadingWebView shadow.
     */
    private boolean pageRan(String script) {
        WebView page = PageLoadingWebView.latestWith("ValvonexVASTJS");
        return ((PageLoadingWebView) org.robolectric.shadow.api.Shadow.extract(page)).scripts.contains(script);
    }

    @Test
    public void webViewVastInterstitialFollowsTheCreativesCalls() throws Exception {
        server.setAdResponse(server.houseAd("vast", "<script>/* VAST player */</script>").toString());
        ValvonexInterstitial interstitial = new ValvonexInterstitial(activity).setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) { heard.add("loaded"); }

            @Override
            public void onAdShown(ValvonexInterstitial i) { heard.add("shown"); }

            @Override
            public void onAdVideoStarted(ValvonexInterstitial i) { heard.add("videoStarted"); }

            @Override
            public void onAdVideoCompleted(ValvonexInterstitial i) { heard.add("videoCompleted"); }

        });
        // It is taken before loading so that awaitVastPage waits for this ad's page.
        WebView previous = PageLoadingWebView.latestWith("ValvonexVASTJS");
        interstitial.loadAd(11);
        WebViewVastAdRenderer creative = awaitVastPage(previous);
        // This is the creative's own report that its ad loaded, which the SDK passes on as
        // onAdLoaded.
        creative.onVastAdLoaded();
        MainLooper.until(() -> heard.contains("loaded"), 10000);

        interstitial.showAd();
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        // Robolectric only records the started activity, so it is built here to show the ad.
        Robolectric.buildActivity(ValvonexFullScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Showing makes the SDK call startAd() in the page; only then does the creative report its
        // start.
        MainLooper.until(() -> pageRan("startAd();"), 5000);
        creative.onVastAdStarted();
        MainLooper.until(() -> heard.contains("shown") && heard.contains("videoStarted"), 5000);
        creative.pause();
        creative.resume();
        // Pausing and resuming the renderer must reach the page as pauseAd() and resumeAd().
        MainLooper.until(() -> pageRan("pauseAd();") && pageRan("resumeAd();"), 5000);
        // This is the creative's report that the video ended, relayed as onAdVideoCompleted.
        creative.didFinishVideo();
        MainLooper.until(() -> heard.contains("videoCompleted"), 5000);
    }

    @Test
    public void webViewVastNeedsAnActivity() {
        List<AdRendererEvent.Type> events = new CopyOnWriteArrayList<>();
        List<Reason> reasons = new CopyOnWriteArrayList<>();
        // The renderer is built on the application context rather than an activity.
        new WebViewVastAdRenderer(RuntimeEnvironment.getApplication(), "r", "<b/>", 320, 50, AdType.BANNER,
                e -> { events.add(e.getType()); reasons.add(e.getReason()); }, false, "", "").load();
        // This is checked right after load() with no looper pump, so the failure is reported
        // before load returns.
        assertEquals(List.of(AdRendererEvent.Type.FAILED_TO_LOAD), events);
        assertEquals(Reason.INVALID_PARAM, reasons.get(0));
    }

    @Test
    public void appDismissalReachesVastRenderer() {
        List<AdRendererEvent.Type> events = new CopyOnWriteArrayList<>();
        // The renderer is only constructed, never loaded, under the request id vast-request.
        new WebViewVastAdRenderer(activity, "vast-request", "<b/>", 320, 50, AdType.BANNER,
                e -> events.add(e.getType()), false, "", "");
        com.valvonex.sdk.ad.mraid.MraidEventManager.fireAdDismissedByAppEvent("vast-request");
        // A dismissal sent by the app for that request id reaches the renderer at once, as exactly
        // one DISMISSED event.
        assertEquals(List.of(AdRendererEvent.Type.DISMISSED), events);
    }

    @Test
    public void digitalAudioLoadsStartsPlaysAndIsDismissed() throws Exception {
        // A digital-audio ad goes through the same web-view VAST renderer and page interface.
        server.setAdResponse(server.houseAd("daast", "<script>/* audio player */</script>").toString());
        ValvonexDigitalAudio audio = new ValvonexDigitalAudio(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(audio);
        audio.setAdListener(listener());
        WebView previous = PageLoadingWebView.latestWith("ValvonexVASTJS");
        audio.loadAd(12);
        WebViewVastAdRenderer creative = awaitVastPage(previous);
        creative.onVastAdLoaded();
        MainLooper.until(() -> heard.contains("loaded"), 10000);

        // Starting the audio makes the SDK send startAd() to the page.
        audio.startAd();
        MainLooper.until(() -> pageRan("startAd();"), 5000);
        creative.onVastAdStarted();
        MainLooper.until(() -> heard.contains("started") && heard.contains("audioStarted"), 5000);
        creative.didFinishVideo();
        MainLooper.until(() -> heard.contains("audioCompleted"), 5000);
        creative.onVastAdDismissed();
        MainLooper.until(() -> heard.contains("dismissed"), 5000);
        // Started and audio started come on their own threads, so only the two are certain, not their order.
        assertEquals("loaded", heard.get(0));
        assertTrue(heard.subList(1, 3).containsAll(List.of("started", "audioStarted")));
        assertEquals(List.of("audioCompleted", "dismissed"), heard.subList(3, 5));
        // The used tracker fired; it is only checked as positive because the shared server also
        // holds hits from other tests.
        assertTrue(server.count("/track/used") > 0);
    }

    @Test
    public void digitalAudioLoadAfterDestroyIsInvalidState() {
        ValvonexDigitalAudio audio = new ValvonexDigitalAudio(activity);
        audio.setAdListener(listener());
        // The audio is destroyed before any load, so loadAd must answer INVALID_STATE.
        audio.destroy();
        audio.loadAd(12);
        MainLooper.until(() -> !heard.isEmpty(), 5000);
        assertEquals("failedToLoad INVALID_STATE", heard.get(0));
    }

    private ValvonexDigitalAudioListener listener() {
        return new ValvonexDigitalAudioListener() {
            @Override
            public void onAdLoaded(ValvonexDigitalAudio a) { heard.add("loaded"); }

            @Override
            public void onAdFailedToLoad(ValvonexDigitalAudio a, Reason reason) { heard.add("failedToLoad " + reason); }

            @Override
            public void onAdStarted(ValvonexDigitalAudio a) { heard.add("started"); }

            @Override
            public void onAdAudioStarted(ValvonexDigitalAudio a) { heard.add("audioStarted"); }

            @Override
            public void onAdAudioCompleted(ValvonexDigitalAudio a) { heard.add("audioCompleted"); }

            @Override
            public void onAdDismissed(ValvonexDigitalAudio a) { heard.add("dismissed"); }
        };
    }

    /**
     * Loads and shows an interstitial with Open Measurement on, under the given partner name and
     * the server's script URL, waits until it is shown, then clears heard and returns it for the
     * caller to inspect or destroy.
     */
    private ValvonexInterstitial showOmInterstitial(String partner) throws Exception {
        JSONObject response = server.houseAd("mraid", "<html><head></head><body>om ad</body></html>");
        response.getJSONArray("adList").getJSONObject(0).put("omid_enabled", 1)
                .put("omid_partner_name", partner).put("omid_js_url", server.getUrl() + "/omid.js");
        server.setAdResponse(response.toString());
        ValvonexInterstitial interstitial = new ValvonexInterstitial(activity).setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) { heard.add("loaded"); }

            @Override
            public void onAdShown(ValvonexInterstitial i) { heard.add("shown"); }
        });
        interstitial.loadAd(13);
        MainLooper.until(() -> heard.contains("loaded"), 10000);
        interstitial.showAd();
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Robolectric.buildActivity(ValvonexFullScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        MainLooper.until(() -> heard.contains("shown"), 5000);
        // This lets work posted right after the shown callback run before the caller reads the
        // session.
        MainLooper.idleFor(100);
        heard.clear();
        return interstitial;
    }

    @Test
    public void openMeasurementSessionFollowsTheAd() throws Exception {
        // The script carries a marker line, so the page's HTML can be checked for it.
        server.serve("/omid.js", "application/javascript", "var omidLoaded = true;");
        // This is a baseline of sessions created so far, since AdSession.sessions spans tests.
        int sessions = AdSession.sessions.size();
        ValvonexInterstitial interstitial = showOmInterstitial("Quatebex");
        assertEquals(sessions + 1, AdSession.sessions.size());
        AdSession session = AdSession.sessions.get(sessions);
        assertTrue(session.adView instanceof WebView);
        // The script's text is inlined into the ad page's HTML.
        assertTrue(shadowOf((WebView) session.adView).getLastLoadDataWithBaseURL().data.contains("var omidLoaded = true;"));
        // Order is not checked, only that each of these calls reached the session.
        assertTrue(session.log.containsAll(List.of("start", "loaded", "impressionOccurred", "addFriendlyObstruction CLOSE_AD")));
        interstitial.destroy();
        // Destroying the ad must finish its session.
        MainLooper.until(() -> session.log.contains("finish"), 5000);

        showOmInterstitial("Quatebex");
        // The second ad reused the script, because the server served it only once.
        assertEquals(1, server.count("/omid.js"));
    }

    @Test
    public void openMeasurementWithoutPartnerCreatesNoSession() throws Exception {
        int sessions = AdSession.sessions.size();
        showOmInterstitial("");
        // An empty partner name creates no session even with Open Measurement enabled.
        assertEquals(sessions, AdSession.sessions.size());
    }
}
