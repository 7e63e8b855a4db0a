/*
 * Robolectric tests of an MRAID banner ad. Before each test, a house MRAID ad is loaded into a
 * banner attached to the activity's content view, and the test keeps the banner's WebView and the
 * bridge object that page JavaScript reaches. Tests call bridge methods off the main thread, as
 * page script would. They then wait until banner listener callbacks arrive in `heard`, or until
 * scripts the SDK evaluated show up in the WebView shadow's `scripts` list. The server, activity
 * and `MraidEventManager` are shared static or process state, so each test's assertions start from
 * the freshly loaded ad.
 */
package com.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quatebex.testing.MainLooper;
import com.quatebex.testing.PageLoadingWebView;
import com.quatebex.testing.Views;
import com.valvonex.sdk.ad.mraid.MraidEventListener;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.ad.mraid.MraidFacade;
import com.valvonex.sdk.util.LocationManager;
import com.valvonex.server.ValvonexAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class ValvonexMraidTest {
    private static ValvonexAdServer server;
    /**
     * Listener callbacks and the waiting conditions can run on different threads, so the list is
     * copy-on-write to allow adding and reading at the same time.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;
    private ValvonexBanner banner;
    private WebView webView;
    private MraidFacade bridge;

    @Before
    public void showMraidBanner() throws Exception {
        server = SdkInit.server();
        activity = SdkInit.activity();
        // The response must be set before `loadAd`, because that call's fetch is what receives
        // this MRAID house ad.
        server.setAdResponse(server.houseAd("mraid", "<b>mraid</b>").toString());
        banner = new ValvonexBanner(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdLoaded(ValvonexBanner b) {
                heard.add("loaded");
            }

            @Override
            public void onAdClicked(ValvonexBanner b) {
                heard.add("clicked");
            }

            @Override
            public void onAdExpanded(ValvonexBanner b) {
                heard.add("expanded");
            }

            @Override
            public void onAdCollapsed(ValvonexBanner b) {
                heard.add("collapsed");
            }
        });
        banner.loadAd(5);
        MainLooper.until(() -> heard.contains("loaded"), 15000);
        webView = Views.find(banner, WebView.class);
        // This is the object the page sees under the name "ValvonexMraidJsBridge"; tests call its
        // methods directly instead of through script.
        bridge = (MraidFacade) shadowOf(webView).getJavascriptInterface("ValvonexMraidJsBridge");
    }

    private static PageLoadingWebView page(WebView view) {
        return Shadow.extract(view);
    }

    /**
     * Substring match on "valvonex.sdk." plus the command. For example, "onAdExpanded()" matches
     * any script containing "valvonex.sdk.onAdExpanded()", even with other text around it.
     */
    private boolean pageHeard(WebView view, String command) {
        return page(view).scripts.stream().anyMatch(s -> s.contains("valvonex.sdk." + command));
    }

    @Test
    public void expandOneAndTwoPartAndCollapseByCloseButton() throws Exception {
        // An empty URL asks for a one-part expand: the banner's own WebView moves into a popup
        // sized 320 by 480.
        MainLooper.onWorker(() -> { bridge.expandAd("", 320, 480, false, true, "none"); return null; });
        MainLooper.until(() -> heard.contains("expanded"), 5000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(pageHeard(webView, "onAdExpanded()"));
        // The first `Button` in the popup content is the close button, and clicking it collapses
        // the ad.
        Views.find(popup.getContentView(), android.widget.Button.class).performClick();
        // The collapse callback and putting the ad back into the banner come on different threads.
        MainLooper.until(() -> heard.contains("collapsed") && banner.getChildCount() == 1, 5000);

        // Two-part expand: the URL serves new HTML, which gets its own WebView in a new popup; the
        // 0, 0 size is passed as-is.
        server.serve("/expand", "text/html", "<p>second part</p>");
        MainLooper.onWorker(() -> { bridge.expandAd(server.getUrl() + "/expand", 0, 0, false, true, "none"); return null; });
        // The wait ends only once a popup other than the first one is the latest.
        MainLooper.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup, 5000);
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView expanded = Views.find(second.getContentView(), WebView.class);
        assertTrue(expanded != webView);
        // The fetched body reaches the new WebView through `loadDataWithBaseURL`, not by loading
        // the URL.
        assertTrue(shadowOf(expanded).getLastLoadDataWithBaseURL().data.contains("second part"));
        MainLooper.until(() -> pageHeard(expanded, "onAdExpanded()"), 5000);
    }

    @Test
    public void expandUrlWithEmptyBodyLeavesAdAndTellsPage() {
        // An empty body makes the expand fail. The page gets `onAdFailedToExpand` with that
        // message, the listener hears no "expanded", and the WebView stays inside the banner.
        server.serve("/empty", "text/html", "");
        MainLooper.onWorker(() -> { bridge.expandAd(server.getUrl() + "/empty", 0, 0, false, true, "none"); return null; });
        MainLooper.until(() -> pageHeard(webView, "onAdFailedToExpand(\"Content of expand URL is empty\")"), 5000);
        assertFalse(heard.contains("expanded"));
        assertSame(banner, ((View) webView.getParent()).getParent());
    }

    @Test
    public void resizeTakesOffsetsAsPositionAndSizeAsSize() throws Exception {
        // The first pair (300, 250) becomes the popup's size and the next pair (10, 20) becomes
        // the position reported by `getCurrentPosition`; the last two arguments are not checked
        // here.
        MainLooper.onWorker(() -> { bridge.resizeAd(300, 250, 10, 20, 11, 10); return null; });
        MainLooper.until(() -> pageHeard(webView, "onAdResized()"), 5000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(300, popup.getWidth());
        assertEquals(250, popup.getHeight());
        JSONObject position = new JSONObject(bridge.getCurrentPosition());
        assertEquals(10, position.getInt("x"));
        assertEquals(20, position.getInt("y"));

        // Collapsing a resized ad tells the page `onAdCollapsed()`.
        MainLooper.onWorker(() -> { bridge.collapseResizedAd(); return null; });
        MainLooper.until(() -> pageHeard(webView, "onAdCollapsed()"), 5000);
    }

    @Test
    public void openUrlReportsClickAndOpensBrowser() {
        // A single `openUrl` call both reports a click to the listener and starts an `ACTION_VIEW`
        // intent carrying the same URL.
        MainLooper.onWorker(() -> { bridge.openUrl("https://example.com/park"); return null; });
        MainLooper.until(() -> heard.contains("clicked"), 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/park", intent.getDataString());
    }

    @Test
    public void storePictureFetchesTheImageAndCopiesNoPrivateFile() throws Exception {
        // A 4 by 4 bitmap is compressed to PNG in memory, so the server has real image bytes to
        // serve.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/pic.png", "image/png", png.toByteArray());
        // A served image makes `storePicture` return true after exactly one request for it; an
        // unserved path returns false.
        assertTrue(MainLooper.onWorker(() -> bridge.storePicture(server.getUrl() + "/pic.png")));
        assertEquals(1, server.count("/pic.png"));
        assertFalse(MainLooper.onWorker(() -> bridge.storePicture(server.getUrl() + "/missing.png")));

        File shared = new File(Environment.getExternalStorageDirectory(), "pic.png");
        File own = new File(activity.getFilesDir(), "pic.png");
        for (File file : new File[]{shared, own}) {
            // The parent directories may not exist in the test file system, so they are created
            // before writing.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), png.toByteArray());
        }
        assertTrue(MainLooper.onWorker(() -> bridge.storePicture("file://" + shared.getPath())));
        assertFalse(MainLooper.onWorker(() -> bridge.storePicture("file://" + own.getPath())));
        assertFalse(MainLooper.onWorker(() -> bridge.storePicture(own.getPath())));
    }

    @Test
    public void calendarEventStartsThroughHelperActivity() {
        // Each extra names its type and value, so "Long" with value 5 arrives as a long extra, not
        // as an int or a string.
        String extras = "{\"title\":{\"type\":\"String\",\"value\":\"Parking day\"},\"beginTime\":{\"type\":\"Long\",\"value\":5}}";
        // `startActivity` does not return until the helper activity finishes, so it runs on its
        // own thread while the test drives the helper.
        Thread bridgeCall = new Thread(() -> bridge.startActivity("android.intent.action.INSERT",
                "content://com.android.calendar/events", extras));
        bridgeCall.start();
        MainLooper.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent helperIntent = shadowOf(activity).getNextStartedActivity();
        // The bridge does not start the calendar intent itself; it starts `MraidHelperActivity`
        // with an intent the helper turns into the real one.
        assertEquals(MraidHelperActivity.class.getName(), helperIntent.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<MraidHelperActivity> helper =
                Robolectric.buildActivity(MraidHelperActivity.class, helperIntent).setup();
        Intent insert = shadowOf(helper.get()).getNextStartedActivity();
        assertEquals("android.intent.action.INSERT", insert.getAction());
        assertEquals("Parking day", insert.getStringExtra("title"));
        assertEquals(5L, insert.getLongExtra("beginTime", 0));

        // Pausing and resuming the helper, as on returning from the calendar app, makes it finish
        // and lets the blocked bridge call end.
        helper.pause().resume();
        MainLooper.until(() -> !bridgeCall.isAlive(), 5000);
        assertTrue(helper.get().isFinishing());

        // Nothing but a calendar event: no other intent, and no other content changed.
        assertNull(MainLooper.onWorker(() -> bridge.startActivity(Intent.ACTION_VIEW, "content://sms/inbox", "{}")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Content-resolver updates are refused for every URI tried, including calendar events.
        assertFalse(bridge.updateContentResolver("content://com.android.contacts/data", "1=1", "{}"));
        assertFalse(bridge.updateContentResolver("content://com.android.calendar/events", "1=1", "{}"));
    }

    @Test
    public void permissionDialogAnswersNoWhenCancelled() throws Exception {
        // `requestUserPermission` blocks until the dialog is answered, so it runs as a
        // `FutureTask` on another thread while the test cancels the dialog.
        FutureTask<Boolean> asked = new FutureTask<>(() -> bridge.requestUserPermission("Calendar", "Add the event?"));
        new Thread(asked).start();
        MainLooper.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        MainLooper.until(asked::isDone, 5000);
        // Cancelling, rather than tapping a button, still ends the call with the answer false.
        assertFalse(asked.get());
    }

    @Test
    public void locationIsJsonInACommaLocale() throws Exception {
        // German formats decimals with a comma. The default locale is restored in `finally` so
        // later tests don't run in it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            LocationManager.setLocation(52.5f, 13.25f, 5f, 1f, 30f, 1000L);
            // Locale-sensitive formatting would write 52.5 as "52,5" and break the JSON; the
            // values must still parse as 52.5 and 13.25.
            JSONObject location = new JSONObject(bridge.getLocation());
            assertEquals(52.5, location.getDouble("lat"), 0.001);
            assertEquals(13.25, location.getDouble("lon"), 0.001);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void queriesAnswerInDipsAndExposureReachesPage() throws Exception {
        // The ad WebView never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        JSONObject screen = new JSONObject(bridge.getScreenSize());
        // Screen width in dips equals the pixel width divided by the xhdpi factor of 2.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, screen.getInt("width"));
        // A known feature is reported as supported, and an unknown name gets false.
        assertTrue(bridge.supports("inlineVideo"));
        assertFalse(bridge.supports("teleport"));
        // An exposure rectangle of 320 by 50 pixels reaches the page as 160 by 25 dips at density
        // 2.
        MraidEventManager.fireAdViewVisibilityUpdatedEvent(banner.getRequestId(), new Rect(0, 0, 320, 50));
        MainLooper.until(() -> pageHeard(webView, "onExposureUpdated(0, 0, 160, 25)"), 5000);
    }

    @Test
    public void eventManagerDispatchesPerRequestAndExposureSkipsRepeats() {
        List<String> events = new ArrayList<>();
        MraidEventListener listener = new MraidEventListener() {
            @Override
            public void onAdViewVisibilityUpdated(Rect rect) {
                events.add(rect.toShortString());
            }
        };
        // Listeners are keyed by request id. The event for "b" is not delivered, the first "a"
        // event is, and the "a" event after removal is not, so one entry remains in
        // `Rect.toShortString` form.
        MraidEventManager.addListener("a", listener);
        MraidEventManager.fireAdViewVisibilityUpdatedEvent("b", new Rect(1, 1, 2, 2));
        MraidEventManager.fireAdViewVisibilityUpdatedEvent("a", new Rect(0, 0, 5, 5));
        MraidEventManager.removeListener("a", listener);
        MraidEventManager.fireAdViewVisibilityUpdatedEvent("a", new Rect(0, 0, 6, 6));
        assertEquals(List.of("[0,0][5,5]"), events);

        String requestId = banner.getRequestId();
        // The same rectangle fired twice reaches the page only once. At this test's density the
        // pixel and dip values match, as the unchanged 100, 40 in the check shows.
        MraidEventManager.fireAdViewVisibilityUpdatedEvent(requestId, new Rect(0, 0, 100, 40));
        MraidEventManager.fireAdViewVisibilityUpdatedEvent(requestId, new Rect(0, 0, 100, 40));
        // Idling lets any delayed dispatch run before the scripts are counted.
        MainLooper.idleFor(600);
        assertEquals(1, page(webView).scripts.stream().filter(s -> s.contains("onExposureUpdated(0, 0, 100, 40)")).count());
    }

    @Test
    public void fullScreenOrientationRules() {
        // The activity is only built, not created, because only `setOrientationRules` and the
        // requested orientation are used.
        ValvonexFullScreenActivity fullScreen = Robolectric.buildActivity(ValvonexFullScreenActivity.class,
                new Intent(activity, ValvonexFullScreenActivity.class)).get();
        // With false, "landscape" forces landscape, but an orientation that is already reverse
        // landscape is kept; "portrait" forces portrait. With true, the result is UNSPECIFIED
        // whatever the second argument is.
        fullScreen.setOrientationRules(false, "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fullScreen.getRequestedOrientation());
        fullScreen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        fullScreen.setOrientationRules(false, "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, fullScreen.getRequestedOrientation());
        fullScreen.setOrientationRules(false, "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, fullScreen.getRequestedOrientation());
        fullScreen.setOrientationRules(true, "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, fullScreen.getRequestedOrientation());
    }
}
