/*
 * Exercises PelriviaWebView and AndroidNotificationPreview under Robolectric by calling the
 * WebView's client, its JavaScript interfaces and the popup directly. Most tests build a view
 * through webView(), an anonymous subclass whose native callbacks append short strings to native_,
 * and then assert that list or the view hierarchy. Click detection, page-load and error reporting,
 * script messages and monitors, frame drawing, overlay visibility and the preview popup are each
 * checked in a test of their own.
 */
package com.pelrivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.quatebex.testing.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PelriviaTest {
    /**
     * A thread-safe list, so entries added from any thread are visible to the assertions.
     */
    private final List<String> native_ = new CopyOnWriteArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The game's native plug-in: it receives the `native` callbacks. */
    private PelriviaWebView webView(int bitmapMode) {
        // Only bitmapMode differs between tests; the surface and the view share the same 64 by 32
        // size.
        return new PelriviaWebView(activity, new VulkanWebSurface(64, 32), 64, 32, bitmapMode, 1L) {
            @Override
            public void Log(String message) {
            }

            @Override
            public void OnClicked(String url) {
                native_.add("clicked " + url);
            }

            @Override
            public void OnHtmlLoaded() {
                native_.add("loaded");
            }

            @Override
            public void OnHtmlLoadedTracked(int size, String env) {
                native_.add("tracked " + size + " " + env);
            }

            @Override
            public void OnCPUUsageTracked(int slowFrames, int blockedMs, String env) {
                native_.add("cpu " + slowFrames + " " + blockedMs + " " + env);
            }

            @Override
            public void OnReceivedError(int code, String description) {
                native_.add("error " + code + " " + description);
            }

            @Override
            public void OnJavaScriptMessage(String message) {
                native_.add("message " + message);
            }
        };
    }

    /**
     * Builds a main-frame GET with a user gesture, no redirect and no headers, which is all the
     * client's URL checks receive here.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void onlyATouchedNavigationAfterLoadingIsAClick() {
        PelriviaWebView pwv = webView(1);
        WebView view = pwv.GetWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://game.example/offer", null);
        // This touch comes while the page is still loading.
        pwv.Touch(5, 5);
        // Drops whatever the touch recorded, so only the navigation's callbacks are checked.
        native_.clear();
        // Not taken over, because the page has not finished loading, even though it was touched.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://store.example/loading")));
        client.onPageFinished(view, "https://game.example/offer");
        // Clears the click state left by the earlier touch, so the next navigation starts
        // untouched.
        pwv.ResetClickProcessing();
        // The page has loaded but there was no touch since the reset, so this navigation is not a
        // click either.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://store.example/a")));
        pwv.Touch(5, 5);
        native_.clear();
        // Touched after loading: the client takes over the navigation, reports it as clicked, and
        // then leaves click processing off.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://store.example/b")));
        assertEquals(List.of("clicked https://store.example/b"), native_);
        assertFalse(pwv.IsUnderClickProcessing());
    }

    @Test
    public void pageFinishedAndErrorReachNative() {
        PelriviaWebView pwv = webView(1);
        WebView view = pwv.GetWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://game.example/", null);
        client.onPageFinished(view, "https://game.example/");
        // A second onPageFinished for the same page must not add a second "loaded".
        client.onPageFinished(view, "https://game.example/");
        // An HTTP error reaches native as the status code, then the reason, then the failing URL
        // on a new line.
        client.onReceivedHttpError(view, request("https://game.example/x.js"),
                new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", Map.of(), new ByteArrayInputStream(new byte[0])));
        assertEquals(List.of("loaded", "error 404 Not Found\nUrl: https://game.example/x.js"), native_);
    }

    @Test
    public void pageMessagesAndMonitorsReachNativeWithTheEnv() throws Exception {
        PelriviaWebView pwv = webView(1);
        pwv.AddScriptMessageHandler("game");
        pwv.EnableResourceMonitor();
        pwv.EnableCPUMonitor();
        WebView view = pwv.GetWebView();
        // The interfaces are called by reflection, as a page's script would call them; the handler
        // name given to AddScriptMessageHandler becomes the interface name.
        call(shadowOf(view).getJavascriptInterface("game"), "postMessage", "hello");
        // The library sizes 10.4 + 2.6 sum to 13.0, which is reported as 13 together with the
        // event's env "prod".
        call(shadowOf(view).getJavascriptInterface("resourceMonitor"), "onResourceEvent",
                "{\"pelriviaEnv\":\"prod\",\"jsLibraries\":[{\"size\":10.4},{\"size\":2.6}]}");
        Object cpu = shadowOf(view).getJavascriptInterface("cpuMonitor");
        // An event of another type reports nothing but supplies the env; the cpuMetrics event
        // after it carries no env and is reported with "stage".
        call(cpu, "onResourceEvent", "{\"type\":\"other\",\"pelriviaEnv\":\"stage\"}");
        // totalBlockedMs 12.9 arrives as 12 in the native call, so the fraction is dropped.
        call(cpu, "onResourceEvent", "{\"type\":\"cpuMetrics\",\"slowFrames\":3,\"totalBlockedMs\":12.9}");
        // Idles the main looper so that any reports posted there arrive before the list is
        // compared.
        MainLooper.idleFor(20);
        assertEquals(List.of("message hello", "tracked 13 prod", "cpu 3 12 stage"), native_);
    }

    private static void call(Object target, String method, String argument) throws Exception {
        Method m = target.getClass().getMethod(method, String.class);
        // setAccessible lets invoke reach a public method declared in a class that is not public,
        // such as an anonymous interface object.
        m.setAccessible(true);
        m.invoke(target, argument);
    }

    @Test
    public void drawFrameRendersOnlyWhenCapturing() {
        PelriviaWebView bitmap = webView(1);
        // Bitmap mode 1 draws a frame and returns true, while mode 0 returns false.
        assertTrue(bitmap.DrawFrame());
        assertFalse(webView(0).DrawFrame());
    }

    @Test
    public void overlayIsAddedRemovedAndResized() {
        PelriviaWebView pwv = webView(1);
        // Showing the view attaches the WebView to a parent, and hiding it detaches it again.
        pwv.SetVisible(true);
        assertNotNull(pwv.GetWebView().getParent());
        pwv.SetVisible(false);
        assertNull(pwv.GetWebView().getParent());
        // The view is resized while hidden, and the new width must appear in the root view's
        // layout params once it is shown again.
        pwv.Resize(200, 100);
        pwv.SetVisible(true);
        assertEquals(200, pwv.GetWebView().getRootView().getLayoutParams().width);
        pwv.Destroy();
    }

    @Test
    public void notificationPreviewShowsAtTopAndCloses() {
        List<String> shown = new CopyOnWriteArrayList<>();
        AndroidNotificationPreview preview = new AndroidNotificationPreview(activity, 1L, new WebView(activity), 3000, 0.8f, 12f, 0.3f, 0.1f) {
            @Override
            public void OnShown(int x, int y, int w, int h) {
                shown.add(x + "," + y + "," + w + "," + h);
            }
        };
        // For a 1000 by 2000 px display, the fractions 0.9 and 0.2 give OnShown(50, 0, 900, 400):
        // the preview is centred horizontally at the top edge. The last two fractions play no part
        // in this expectation.
        preview.SetSizeSettings(0.9f, 0.2f, 0.5f, 0.3f);
        // Starting the loading animation already shows the popup and fires OnShown, before
        // ShowWithAnimation is called.
        preview.StartLoadingAnimation();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(List.of((int) ((width - width * 0.9f) / 2) + ",0," + (int) (width * 0.9f) + "," + (int) (height * 0.2f)), shown);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        preview.ShowWithAnimation();
        preview.Close();
        assertFalse(popup.isShowing());
        // A second Delete after the first must not throw.
        preview.Delete();
        preview.Delete();
    }
}
