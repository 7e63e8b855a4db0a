/*
 * Runs the Valvonex SDK end to end against a local ad server. It initializes the SDK with a config
 * that also names an ironSource source, then loads MRAID banner and interstitial ads, a VAST video
 * banner, a VAST interstitial, a digital audio ad, an OM-measured interstitial, and
 * ironSource-mediated banner and interstitial ads. Each step sets the response the server returns
 * next and loads through the SDK. It then does by hand what the page, the video player or the
 * mediated SDK would do, and waits on MainLooper.until for the listener line that print recorded.
 * All steps share the callbacks list, and heard matches by prefix, so the steps have to run in
 * this order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import android.widget.FrameLayout;

import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.ironsource.mediationsdk.IronSource;
import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.quatebex.testing.Views;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexDigitalAudio;
import com.valvonex.sdk.ValvonexDigitalAudioListener;
import com.valvonex.sdk.ValvonexFullScreenActivity;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.ad.WebViewVastAdRenderer;
import com.valvonex.sdk.ad.mraid.MraidFacade;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ValvonexSdkListener;
import com.valvonex.sdk.util.Config;
import com.valvonex.server.ValvonexAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.List;

/**
 * What an app does with the Valvonex SDK: inits it against the ad server (a stand-in on this machine), shows a
 * banner in an activity and an interstitial full screen. Robolectric runs no page, so the WebView's page-finished
 * callback is done for it, and the MRAID commands that mraid.js would send are sent to the bridge here. Then a VAST
 * video banner, a VAST interstitial, a digital audio ad and an ad measured by OM, doing the player's and the
 * creative's part that Robolectric can't.
 * Run: mvn -B -Pexample test -Dtest=ValvonexExample
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PageLoadingWebView.class)
public class ValvonexExample {
    /**
     * Holds every listener line in arrival order. Writers and readers both lock it, because bridge
     * calls are made through MainLooper.onWorker and their callbacks may add lines while the test
     * thread polls.
     */
    private final List<String> callbacks = new ArrayList<>();

    /**
     * Prints the line and records it, so the same text is visible in the output and available to
     * heard.
     */
    private void print(String line) {
        System.out.println(line);
        synchronized (callbacks) {
            callbacks.add(line);
        }
    }

    /**
     * Returns true once any recorded line starts with the prefix. A wait for "banner:" therefore
     * also ends on "banner: onAdFailed", so the first banner wait accepts either outcome.
     */
    private boolean heard(String prefix) {
        synchronized (callbacks) {
            return callbacks.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    @Test
    public void run() throws Exception {
        // Serves the config, the ad responses and any extra paths set on it, and keeps every
        // request, which the end of the run prints.
        ValvonexAdServer server = new ValvonexAdServer();
        // The config names ironSource as a mediated SDK, so init also inits ironSource with its app key.
        server.setConfig("{\"load_ad_timeout_milliseconds\":10000,\"external_sdk_init_timeout_milliseconds\":100,"
                + "\"mediated_ad_sources\":[{\"custom_event_class\":\"com.valvonex.sdk.customevent.IronSourceCustomEventBanner\","
                + "\"custom_event_data\":\"{\\\"appId\\\":\\\"is-app-key\\\"}\"}]}");
        // setAdResponse replaces what the next ad request gets; here it is an MRAID house ad whose
        // markup is one div.
        server.setAdResponse(server.houseAd("mraid", "<div id=\"ad\">Park better!</div>").toString());
        // Must be set before ValvonexSdk.init so that init and every later ad request go to the
        // local server. The custom_event_data in the config above is itself a JSON string escaped
        // inside the JSON.
        Config.setServer(server.getUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Replacing the content with a FrameLayout gives android.R.id.content a container that
        // each banner and the audio view are added to.
        activity.setContentView(new FrameLayout(activity));

        // Either callback records an "sdk:" line, so the wait below ends on success or failure
        // alike.
        ValvonexSdk.init(activity, 1234, new ValvonexSdkListener() {
            @Override
            public void onSdkInitialized() {
                print("sdk: onSdkInitialized");
            }

            @Override
            public void onSdkFailedToInitialize(Reason reason) {
                print("sdk: onSdkFailedToInitialize " + reason);
            }
        });
        MainLooper.until(() -> heard("sdk:"), 15000);
        // IronSource.appKey shows which key the SDK handed to ironSource during init, taken from
        // the mediated source in the config.
        System.out.println("ironSource inited with app key " + IronSource.appKey);

        ValvonexBanner banner = new ValvonexBanner(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) {
                print("banner: onAdLoaded, " + b.getChildCount() + " ad view(s) in the banner");
            }

            @Override
            public void onAdFailed(ValvonexBanner b, Reason reason) {
                print("banner: onAdFailed " + reason);
            }

            @Override
            public void onAdClicked(ValvonexBanner b) {
                print("banner: onAdClicked");
            }

            @Override
            public void onAdExpanded(ValvonexBanner b) {
                print("banner: onAdExpanded");
            }

            @Override
            public void onAdCollapsed(ValvonexBanner b) {
                print("banner: onAdCollapsed");
            }
        });
        banner.loadAd(42);
        // Waits both for a banner callback and for at least one /track/used request, so the ad has
        // reported its use before the bridge is driven.
        MainLooper.until(() -> heard("banner:") && server.count("/track/used") > 0, 15000);

        // The page's part that Robolectric can't run: mraid.js calling the native bridge.
        WebView webView = Views.find(banner, WebView.class);
        // The SDK registered this object on the WebView under ValvonexMraidJsBridge. Robolectric's
        // shadow returns it so its methods can be called the way mraid.js would call them.
        MraidFacade bridge = (MraidFacade) shadowOf(webView).getJavascriptInterface("ValvonexMraidJsBridge");
        // Each bridge call runs through MainLooper.onWorker, off the main thread, as Android
        // delivers JavaScript interface calls. The lambdas return null because onWorker takes a
        // value-returning callable, whose value storePicture uses below.
        MainLooper.onWorker(() -> { bridge.expandAd("", 320, 480, false, true, "none"); return null; });
        MainLooper.until(() -> heard("banner: onAdExpanded"), 5000);
        MainLooper.onWorker(() -> { bridge.collapseExpandedAd(); return null; });
        MainLooper.until(() -> heard("banner: onAdCollapsed"), 5000);
        // Asks for a 300 by 250 resize, offset by 10 and 20 and aligned to the parent's right and
        // top. The idle lets the layout change land before getCurrentPosition is printed.
        MainLooper.onWorker(() -> { bridge.resizeAd(300, 250, 10, 20, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP); return null; });
        MainLooper.idleFor(100);
        System.out.println("mraid: resized, current position " + bridge.getCurrentPosition());
        MainLooper.onWorker(() -> { bridge.collapseResizedAd(); return null; });
        // Opening a URL from the creative counts as a click: it leads to onAdClicked and to an
        // activity start that the shadow records.
        MainLooper.onWorker(() -> { bridge.openUrl("https://example.com/parking"); return null; });
        MainLooper.until(() -> heard("banner: onAdClicked"), 5000);
        System.out.println("activity started: " + shadowOf(activity).getNextStartedActivity());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8 by 8 PNG is encoded and served, so storePicture has image bytes to download.
        // Its result comes back as onWorker's return value.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/picture.png", "image/png", png.toByteArray());
        System.out.println("mraid: storePicture -> " + MainLooper.onWorker(() -> bridge.storePicture(server.getUrl() + "/picture.png")));
        // The shadow keeps every script the SDK ran on the page. Only valvonex.sdk.on calls are
        // printed, leaving out the repeated onExposureUpdated. The greedy pattern keeps the last
        // such call up to its semicolon, so "valvonex.sdk.onX(1);" prints "onX(1)".
        for (String script : ((PageLoadingWebView) Shadow.extract(webView)).scripts) {
            if (script.contains("valvonex.sdk.on") && !script.contains("onExposureUpdated")) {
                System.out.println("page told: " + script.replaceAll(".*valvonex\\.sdk\\.([^;]*);.*", "$1"));
            }
        }
        // Destroyed before the next ad so that later lookups find only the new ad's views.
        banner.destroy();

        // An interstitial with an MRAID creative, shown full screen and closed.
        server.setAdResponse(server.houseAd("mraid", "<div>Full screen parking offer</div>").toString());
        ValvonexInterstitial interstitial = new ValvonexInterstitial(activity);
        interstitial.setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) {
                print("interstitial: onAdLoaded");
            }

            @Override
            public void onAdShown(ValvonexInterstitial i) {
                print("interstitial: onAdShown");
            }

            @Override
            public void onAdDismissed(ValvonexInterstitial i) {
                print("interstitial: onAdDismissed");
            }

            @Override
            public void onAdFailedToShow(ValvonexInterstitial i, Reason reason) {
                print("interstitial: onAdFailedToShow " + reason);
            }
        });
        interstitial.loadAd(43);
        MainLooper.until(() -> heard("interstitial: onAdLoaded"), 15000);
        interstitial.showAd();
        // showAd only starts an activity, which Robolectric does not launch. The intent is
        // therefore taken from the shadow and the full-screen activity is built from it, and only
        // then can onAdShown follow.
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("activity started: " + started.getComponent().getClassName());
        ValvonexFullScreenActivity fullScreen = Robolectric.buildActivity(ValvonexFullScreenActivity.class, started).setup().get();
        MainLooper.until(() -> heard("interstitial: onAdShown"), 10000);
        MainLooper.idleFor(100);
        // Pressing back in the full-screen activity is what dismisses the ad; isFinishing
        // afterwards shows the activity is on its way out.
        fullScreen.onBackPressed();
        MainLooper.until(() -> heard("interstitial: onAdDismissed"), 5000);
        System.out.println("full-screen activity finishing: " + fullScreen.isFinishing());

        // A VAST video banner played in a VideoView; the player's part (prepared, position, completion) is done here.
        JSONObject video = new JSONObject().put("video_url", server.getUrl() + "/video.mp4").put("sound_on", 1)
                .put("trackers_start", track(server, "start")).put("trackers_q1", track(server, "q1"))
                .put("trackers_q2", track(server, "q2")).put("trackers_q3", track(server, "q3"))
                .put("trackers_complete", track(server, "complete"))
                .put("click_url", "https://example.com/video-click").put("endcard_url", server.getUrl() + "/endcard.png");
        // The VAST data gives a video URL, sound on, one tracker per event (start, three quartiles
        // and complete, each made by track), a click URL and an end card. It is placed as a JSON
        // string in the custom_event_data of the house ad's first adList entry, next to a custom
        // event class that plays the video in a VideoView.
        JSONObject videoAd = server.houseAd("vast", "");
        videoAd.getJSONArray("adList").getJSONObject(0)
                .put("custom_event_class", "com.valvonex.sdk.customevent.ValvonexVideoViewVastCustomEventBanner")
                .put("custom_event_data", video.toString());
        server.setAdResponse(videoAd.toString());
        ValvonexBanner videoBanner = new ValvonexBanner(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(videoBanner);
        videoBanner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) { print("video banner: onAdLoaded"); }

            @Override
            public void onAdVideoStarted(ValvonexBanner b) { print("video banner: onAdVideoStarted"); }

            @Override
            public void onAdVideoCompleted(ValvonexBanner b) { print("video banner: onAdVideoCompleted"); }

            @Override
            public void onAdClicked(ValvonexBanner b) { print("video banner: onAdClicked"); }
        });
        videoBanner.loadAd(44);
        MainLooper.until(() -> Views.find(videoBanner, VideoView.class) != null, 15000);
        VideoView player = Views.find(videoBanner, VideoView.class);
        // No media is decoded here. The shadow is given a 20000 ms duration and the prepared
        // callback is fired with a bare MediaPlayer, which starts playback as far as the SDK can
        // tell.
        shadowOf(player).setDuration(20000);
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        MainLooper.until(() -> heard("video banner: onAdVideoStarted"), 10000);
        // Seeks to 5000, 10000 and 15000 ms, which are the 25, 50 and 75 percent marks of the
        // 20000 ms duration. It idles 1100 ms after each so the SDK's timed work sees one position
        // before the next.
        for (int position : new int[]{5000, 10000, 15000}) {
            player.seekTo(position);
            MainLooper.idleFor(1100);
        }
        // Completion is fired by hand. The wait that follows is for the banner to show a WebView,
        // which the touch below is sent to.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        MainLooper.until(() -> Views.find(videoBanner, WebView.class) != null, 5000);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at point (1, 1) is sent, with no ACTION_UP, and the wait below
        // expects it to produce onAdClicked.
        Views.find(videoBanner, WebView.class).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MainLooper.until(() -> heard("video banner: onAdClicked"), 5000);
        System.out.println("activity started: " + shadowOf(activity).getNextStartedActivity());
        videoBanner.destroy();

        // A VAST interstitial whose creative runs the player in a WebView: the creative's bridge calls are made here.
        server.setAdResponse(server.houseAd("vast", "<script>/* VAST player */</script>").toString());
        ValvonexInterstitial vastInterstitial = new ValvonexInterstitial(activity);
        vastInterstitial.setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) { print("vast interstitial: onAdLoaded"); }

            @Override
            public void onAdShown(ValvonexInterstitial i) { print("vast interstitial: onAdShown"); }

            @Override
            public void onAdVideoStarted(ValvonexInterstitial i) { print("vast interstitial: onAdVideoStarted"); }

            @Override
            public void onAdVideoCompleted(ValvonexInterstitial i) { print("vast interstitial: onAdVideoCompleted"); }

            @Override
            public void onAdDismissed(ValvonexInterstitial i) { print("vast interstitial: onAdDismissed"); }
        });
        // latestWith returns the newest WebView that carries the named interface. Keeping the one
        // from before the load lets the wait tell this ad's page apart from an older one.
        WebView before = PageLoadingWebView.latestWith("ValvonexVASTJS");
        vastInterstitial.loadAd(45);
        MainLooper.until(() -> PageLoadingWebView.latestWith("ValvonexVASTJS") != before, 10000);
        WebView vastPage = PageLoadingWebView.latestWith("ValvonexVASTJS");
        WebViewVastAdRenderer vastCreative = (WebViewVastAdRenderer) shadowOf(vastPage).getJavascriptInterface("ValvonexVASTJS");
        // Called as the creative's script would call it once its player is ready. Only then does
        // the SDK report onAdLoaded.
        vastCreative.onVastAdLoaded();
        MainLooper.until(() -> heard("vast interstitial: onAdLoaded"), 10000);
        vastInterstitial.showAd();
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        // As with the MRAID interstitial, the full-screen activity is built from the recorded
        // intent, and the idle lets it attach the VAST page before the creative reports its start.
        Robolectric.buildActivity(ValvonexFullScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        MainLooper.idleFor(300);
        vastCreative.onVastAdStarted();
        MainLooper.until(() -> heard("vast interstitial: onAdVideoStarted"), 5000);
        // Finishing the video and then dismissing the ad, in that order, is what leads to
        // onAdVideoCompleted and onAdDismissed.
        vastCreative.didFinishVideo();
        vastCreative.onVastAdDismissed();
        MainLooper.until(() -> heard("vast interstitial: onAdDismissed"), 5000);
        // Prints every script the SDK ran on the VAST page, unfiltered.
        System.out.println("vast page told: " + ((PageLoadingWebView) Shadow.extract(vastPage)).scripts);

        // A digital audio ad (DAAST zone), its creative's calls made here.
        server.setAdResponse(server.houseAd("daast", "<script>/* audio player */</script>").toString());
        ValvonexDigitalAudio audio = new ValvonexDigitalAudio(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(audio);
        audio.setAdListener(new ValvonexDigitalAudioListener() {
            @Override
            public void onAdLoaded(ValvonexDigitalAudio a) { print("audio: onAdLoaded"); }

            @Override
            public void onAdStarted(ValvonexDigitalAudio a) { print("audio: onAdStarted"); }

            @Override
            public void onAdAudioStarted(ValvonexDigitalAudio a) { print("audio: onAdAudioStarted"); }

            @Override
            public void onAdAudioCompleted(ValvonexDigitalAudio a) { print("audio: onAdAudioCompleted"); }

            @Override
            public void onAdDismissed(ValvonexDigitalAudio a) { print("audio: onAdDismissed"); }
        });
        // The audio creative uses the same ValvonexVASTJS interface name, so the VAST
        // interstitial's page would still match without this check for a newer page.
        WebView beforeAudio = PageLoadingWebView.latestWith("ValvonexVASTJS");
        audio.loadAd(46);
        MainLooper.until(() -> PageLoadingWebView.latestWith("ValvonexVASTJS") != beforeAudio, 10000);
        WebViewVastAdRenderer audioCreative = (WebViewVastAdRenderer) shadowOf(PageLoadingWebView.latestWith("ValvonexVASTJS"))
                .getJavascriptInterface("ValvonexVASTJS");
        audioCreative.onVastAdLoaded();
        MainLooper.until(() -> heard("audio: onAdLoaded"), 10000);
        // The audio view plays in place: startAd replaces showAd, and no activity is started.
        audio.startAd();
        MainLooper.idleFor(300);
        audioCreative.onVastAdStarted();
        MainLooper.until(() -> heard("audio: onAdAudioStarted"), 5000);
        audioCreative.didFinishVideo();
        audioCreative.onVastAdDismissed();
        MainLooper.until(() -> heard("audio: onAdDismissed"), 5000);

        // An ad with open measurement on: the OM script is fetched, injected, and a session follows the ad.
        server.serve("/omid.js", "application/javascript", "var omidVerification = true;");
        // The markup is a full HTML document rather than a fragment.
        JSONObject omAd = server.houseAd("mraid", "<html><head></head><body>measured ad</body></html>");
        // Turns OM on for the first adList entry, with a partner name and the script URL served
        // just above.
        omAd.getJSONArray("adList").getJSONObject(0).put("omid_enabled", 1)
                .put("omid_partner_name", "Quatebex").put("omid_js_url", server.getUrl() + "/omid.js");
        server.setAdResponse(omAd.toString());
        ValvonexInterstitial omInterstitial = new ValvonexInterstitial(activity);
        omInterstitial.setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) { print("om interstitial: onAdLoaded"); }

            @Override
            public void onAdShown(ValvonexInterstitial i) { print("om interstitial: onAdShown"); }
        });
        omInterstitial.loadAd(47);
        MainLooper.until(() -> heard("om interstitial: onAdLoaded"), 10000);
        omInterstitial.showAd();
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Robolectric.buildActivity(ValvonexFullScreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        MainLooper.until(() -> heard("om interstitial: onAdShown"), 5000);
        MainLooper.idleFor(100);
        omInterstitial.destroy();
        // After destroy, the idle gives the session time to finish before the sessions are listed.
        MainLooper.idleFor(700);
        // AdSession.sessions lists each session created during the run. Each one prints its
        // partner, creative type, the class of the view it followed, and its log.
        for (AdSession session : AdSession.sessions) {
            System.out.println("OM session: partner " + session.context.partner.name + ", creative "
                    + session.configuration.creativeType + ", view " + session.adView.getClass().getSimpleName()
                    + ", " + session.log);
        }

        // Ads mediated through ironSource, as the ad server sends them (a mediated ad engine, the placement in the
        // custom event's data): its classic SDK (a stand-in) serves a banner and an interstitial; what its ads do
        // (loaded, ready, opened, closed) is fired on the stand-in.
        JSONObject mediated = server.houseAd("mraid", "");
        // The entry names ironsource as its ad engine and the ironSource banner custom event, with
        // the placement inside custom_event_data.
        mediated.getJSONArray("adList").getJSONObject(0).put("ad_engine", "ironsource")
                .put("custom_event_class", "com.valvonex.sdk.customevent.IronSourceCustomEventBanner")
                .put("custom_event_data", "{\"placement\":\"Home_Banner\"}");
        server.setAdResponse(mediated.toString());
        ValvonexBanner ironSourceBanner = new ValvonexBanner(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(ironSourceBanner);
        ironSourceBanner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) {
                print("ironSource banner: onAdLoaded, showing " + b.getChildAt(0).getClass().getSimpleName());
            }

            @Override
            public void onAdFailed(ValvonexBanner b, Reason reason) {
                print("ironSource banner: onAdFailed " + reason);
            }
        });
        ironSourceBanner.loadAd(48);
        // Waits until the SDK has created an ironSource banner and given it a placement name,
        // before firing its loaded event.
        MainLooper.until(() -> !IronSource.banners.isEmpty() && IronSource.banners.get(0).getPlacementName() != null, 10000);
        System.out.println("ironSource banner placement: " + IronSource.banners.get(0).getPlacementName());
        IronSource.fireBannerLoaded(IronSource.banners.get(0));
        MainLooper.until(() -> heard("ironSource banner:"), 5000);
        ironSourceBanner.destroy();

        // Reuses the same JSON, so ad_engine stays ironsource; only the custom event class and the
        // placement change, to the interstitial's.
        mediated.getJSONArray("adList").getJSONObject(0)
                .put("custom_event_class", "com.valvonex.sdk.customevent.IronSourceCustomEventInterstitial")
                .put("custom_event_data", "{\"placement\":\"Level_End\"}");
        server.setAdResponse(mediated.toString());
        ValvonexInterstitial ironSourceInterstitial = new ValvonexInterstitial(activity);
        ironSourceInterstitial.setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdLoaded(ValvonexInterstitial i) { print("ironSource interstitial: onAdLoaded"); }

            @Override
            public void onAdShown(ValvonexInterstitial i) { print("ironSource interstitial: onAdShown"); }

            @Override
            public void onAdDismissed(ValvonexInterstitial i) { print("ironSource interstitial: onAdDismissed"); }
        });
        ironSourceInterstitial.loadAd(49);
        // Waits for exactly one interstitial load request to reach ironSource. The ready event
        // fired next is what turns it into onAdLoaded.
        MainLooper.until(() -> IronSource.interstitialLoads == 1, 10000);
        IronSource.fireInterstitialReady();
        MainLooper.until(() -> heard("ironSource interstitial: onAdLoaded"), 5000);
        ironSourceInterstitial.showAd();
        // shownPlacement is set when the SDK asks ironSource to show, and the print shows it is
        // the placement from custom_event_data. The opened and closed events then lead to
        // onAdShown and onAdDismissed.
        MainLooper.until(() -> IronSource.shownPlacement != null, 5000);
        System.out.println("ironSource interstitial placement: " + IronSource.shownPlacement);
        IronSource.fireInterstitialOpened();
        MainLooper.until(() -> heard("ironSource interstitial: onAdShown"), 5000);
        IronSource.fireInterstitialClosed();
        MainLooper.until(() -> heard("ironSource interstitial: onAdDismissed"), 5000);

        // Lets trailing tracker and log requests arrive before the list of requests is printed.
        MainLooper.idleFor(200);
        for (localhost.LocalServer.Request request : server.getRequests()) {
            System.out.println("server saw: " + request);
        }
        server.stop();
    }

    /**
     * Wraps one tracker URL in a JSON array, as each trackers field expects. track(server, "q1")
     * gives a single URL ending in /track/q1, the same /track/ path family as the /track/used
     * request the first banner wait counts.
     */
    private static JSONArray track(ValvonexAdServer server, String name) {
        return new JSONArray().put(server.getUrl() + "/track/" + name);
    }

}
