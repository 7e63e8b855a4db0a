/*
 * Wraps an Android WebView that renders HTML, either off-screen or in a panel window, and reports
 * page events to native code through the native callback methods. The constructor sets up the
 * view, a WebViewClient and the window layout. Callers then load content with LoadData or LoadUrl,
 * show it with SetVisible, and drive it with Touch, EvaluateJavascript and DrawFrame. Page finish,
 * HTTP errors, loss of the renderer and clicks flow from the client callbacks into OnHtmlLoaded,
 * OnReceivedError, OnCrashed and OnClicked, and optional JavaScript bridges parse JSON from the
 * page and forward it on the UI thread. The page, error, crash and bridge callbacks stop when
 * isDestroying is set or webView is null, and Destroy raises that flag before anything else.
 */
package com.pelrivia.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelriviaWebView {
    /**
     * Set by the constructor and cleared to zero in Destroy; volatile so a write on one thread is
     * seen by the others.
     */
    private volatile long peer;

    private WebView webView;
    private Activity mainActivity;
    /**
     * Package-visible window parameters that SetVisible passes to addView; Resize updates their
     * size.
     */
    WindowManager.LayoutParams layoutParams;

    private IWebSurface webSurface;
    private int width;
    private int height;

    /**
     * True between onPageStarted and onPageFinished; while it is set, navigations are not reported
     * as clicks.
     */
    private boolean isLoading = false;

    /**
     * Lets onPageFinished report OnHtmlLoaded at most once per page start; onPageStartedCore
     * clears it again.
     */
    private boolean isAlreadyLoaded = false;
    /**
     * Set by Touch, then consumed by the first qualifying navigation in
     * shouldOverrideUrlLoadingCore or cleared by ResetClickProcessing.
     */
    boolean isUnderClickProcessing = false;

    /**
     * URL of the last finished page or the last click navigation; the touch listener reports it on
     * ACTION_DOWN.
     */
    private String lastUrl = "";

    private ResourceMonitorInterface resourceMonitor = null;
    private CPUMonitorInterface cpuMonitor = null;

    /**
     * Atomic because it is read on JavaScript bridge threads and in UI-thread lambdas, as well as
     * by the thread that calls Destroy.
     */
    private final AtomicBoolean isDestroying = new AtomicBoolean(false);

    private static final int NO_CAPTURING = 0;
    private static final int BITMAP_CAPTURING = 1;
    private static final int SURFACE_CAPTURING = 2;
    private boolean isCapturingBitmap = false;
    private boolean isCapturingToSurface = false;
    private boolean isCapturingEnabled = false;

    private WebViewClient webViewClient;

    /**
     * bitmapMode is a bit mask: 1 selects bitmap capture, 2 selects surface capture and 3 selects
     * both. Any nonzero value enables DrawFrame, so 4 turns capture on without either bit and sets
     * no software layer.
     */
    public PelriviaWebView(Activity mainActivity, IWebSurface webSurface, int width, int height, int bitmapMode, long peer) {
        super();
        this.peer = peer;
        this.mainActivity = mainActivity;
        this.isCapturingBitmap = (bitmapMode & BITMAP_CAPTURING) != 0;
        this.isCapturingToSurface = (bitmapMode & SURFACE_CAPTURING) != 0;
        this.isCapturingEnabled = bitmapMode != NO_CAPTURING;
        this.webSurface = webSurface;

        this.width = width;
        this.height = height;

        webView = new WebView(this.mainActivity);

        if (this.isCapturingBitmap || this.isCapturingToSurface) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The view is not attached to any window here, so it is laid out by hand to the requested
        // size before anything draws it.
        webView.layout(0, 0, width, height);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setInitialScale(100);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webViewClient = new WebViewClient() {
            // Called from the onPageStarted override below; it marks a load in progress and
            // reopens the once-per-load gate in onPageFinished.
            public void onPageStartedCore(WebView view, String url, Bitmap favicon) {
                isLoading = true;
                isAlreadyLoaded = false;

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isLoading = false;
      
                super.onPageFinished(view, url);

                // Checked only after the loading flag is cleared, so a finish during teardown
                // still ends the loading state but reports nothing.
                if (isDestroying.get() || webView == null || isAlreadyLoaded) {
                    return;
                }

                isAlreadyLoaded = true;

                lastUrl = url;
                OnHtmlLoaded();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (isDestroying.get() || webView == null || errorResponse == null) {
                    return;
                }

                int errorCode = errorResponse.getStatusCode();
                // Joins the reason phrase and the request URL on separate lines, for example "Not
                // Found", a line break, then "Url: " plus the address.
                String errorDescription = errorResponse.getReasonPhrase() + "\nUrl: " + request.getUrl().toString();
                OnReceivedError(errorCode, errorDescription);
            }

            @TargetApi(26)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells the platform that the app has handled the lost renderer, so
                // the app process is not killed.
                if (isDestroying.get()) {
                    return true;
                }

                if (webView != null) {
                    // The field is cleared before destroy, so callbacks fired during destruction
                    // see a null view and stop.
                    WebView localView = webView;
                    webView = null;
                    localView.destroy();
                }

                OnCrashed();

                return true;
            }

            // Returning true cancels the navigation in the WebView and hands its URL to OnClicked
            // instead; returning false lets the WebView load it.
            public boolean shouldOverrideUrlLoadingCore(WebView view, WebResourceRequest request) {
                if (isLoading) {
                    // Navigation during page loading is not treated as a click
                    return false;
                }

                // The flag is cleared before reporting, so only one navigation per Touch is
                // claimed and any later redirects load normally.
                if (isDestroying.get() || webView == null || !isUnderClickProcessing) {
                    return false;
                }

                isUnderClickProcessing = false;

                lastUrl = request.getUrl().toString();
                OnClicked(request.getUrl().toString());

                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                CreativeInfoManager.onResourceLoaded("com.pelrivia", view, url);
            }

            // Each of these overrides calls a BrandSafetyUtils or CreativeInfoManager hook around
            // the base behaviour; this one delegates to onPageStartedCore for the loading state.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("Pelrivia|SafeDK: Execution> Lcom/pelrivia/android/PelriviaWebView$1;->onPageStarted(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V");
                BrandSafetyUtils.onWebViewPageStarted("com.pelrivia", view, url);
                onPageStartedCore(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                BrandSafetyUtils.onWebViewReceivedError("com.pelrivia", view, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The base class returns null, which means a normal network load; the hook
                // receives that value and returns the response the WebView actually uses.
                return CreativeInfoManager.onWebViewResponseWithHeaders("com.pelrivia", view, request, super.shouldInterceptRequest(view, request));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.d("Pelrivia|SafeDK: Execution> Lcom/pelrivia/android/PelriviaWebView$1;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z");
                // The decision is computed first, so the hook sees the same value that is
                // returned.
                boolean ret = shouldOverrideUrlLoadingCore(view, request);
                BrandSafetyUtils.onShouldOverrideUrlLoading("com.pelrivia", view, request, ret);
                return ret;
            }

        };

        webView.setWebViewClient(webViewClient);

        // The listener consumes every touch by returning true and reports lastUrl as a click on
        // ACTION_DOWN. Touch calls onTouchEvent directly, so its synthetic events do not pass
        // through this listener.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    OnClicked(lastUrl);
                }

                return true;
            }
        });

        // FLAG_NOT_TOUCHABLE keeps the panel from receiving real touches, so input reaches the
        // page only through Touch. TRANSLUCENT lets transparent areas of the page show what lies
        // beneath.
        layoutParams = new WindowManager.LayoutParams(
                width,
                height,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                PixelFormat.TRANSLUCENT
        );

        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * Debugging is switched on or off for every WebView in the process; the chrome client also
     * sends console messages to logcat.
     */
    public void SetWebContentsDebuggingEnabled(boolean enabled) {
        if (webView != null) {
            WebView.setWebContentsDebuggingEnabled(enabled);
            webView.setWebChromeClient(new LoggingWebChromeClient());
        }
    }

    /**
     * Registered under the JavaScript name cpuMonitor, which the page can use from the next page
     * load onward.
     */
    public void EnableCPUMonitor() {
        cpuMonitor = new CPUMonitorInterface();
        webView.addJavascriptInterface(cpuMonitor, "cpuMonitor");
    }

    public void EnableResourceMonitor() {
        resourceMonitor = new ResourceMonitorInterface();
        webView.addJavascriptInterface(resourceMonitor, "resourceMonitor");
    }

    private class CPUMonitorInterface {
        private String storedPelriviaEnv = null;

        /**
         * Runs on a WebView background thread, so the native callback is posted to the UI thread.
         * The last pelriviaEnv seen is reused for later metrics, and an empty string is sent if
         * none has arrived yet.
         */
        @JavascriptInterface
        public void onResourceEvent(String data) {
            try {
                JSONObject json = new JSONObject(data);

                // The env value is remembered, as the resource monitor does.
                if (json.has("pelriviaEnv")) {
                    storedPelriviaEnv = json.getString("pelriviaEnv");
                }

                // A message of any other type ends here, but its env value has already been kept.
                if (!"cpuMetrics".equals(json.optString("type"))) {
                    return;
                }

                String metricType = json.optString("metricType");
                int slowFrames = json.optInt("slowFrames");
                double totalBlockedMs = json.optDouble("totalBlockedMs");
                double totalFrameDurationMs = json.optDouble("totalFrameDurationMs");

                // Truncated toward zero, so 12.9 ms becomes 12. A missing key gives NaN from
                // optDouble, which casts to 0, and optInt gives 0 for missing slowFrames.
                int durableTotalBlockedMs = (int) totalBlockedMs;

                final String pelriviaEnv = storedPelriviaEnv != null ? storedPelriviaEnv : "";
                final int finalSlowFrames = slowFrames;
                final int finalTotalBlockedMs = durableTotalBlockedMs;

                mainActivity.runOnUiThread(() -> {
                    // Checked again on the UI thread because Destroy may run between posting the
                    // task and running it.
                    if (isDestroying.get() || webView == null) {
                        return;
                    }

                    OnCPUUsageTracked(finalSlowFrames, finalTotalBlockedMs, pelriviaEnv);
                });
            } catch (JSONException e) {
                Log.e("CPUMonitor", "Error parsing resource data: " + e.getMessage());
            }
        }
    }

    private class ResourceMonitorInterface {
        private String storedPelriviaEnv = null;

        /**
         * Uses the same threading as the CPU bridge; it sums the sizes of the listed libraries and
         * reports one total per message.
         */
        @JavascriptInterface
        public void onResourceEvent(String data) {
            try {
                JSONObject json = new JSONObject(data);

                if (json.has("pelriviaEnv")) {
                    storedPelriviaEnv = json.getString("pelriviaEnv");
                }

                // A message without jsLibraries is logged and dropped, but any env value it
                // carries is still kept.
                if (!json.has("jsLibraries")) {
                    Log.e("ResourceMonitor", "No jsLibraries data found!");
                    return;
                }

                JSONArray libraries = json.getJSONArray("jsLibraries");
                double totalSize = 0;

                for (int i = 0; i < libraries.length(); i++) {
                    JSONObject library = libraries.getJSONObject(i);
                    // Each size is rounded before it is added, so 1.5 and 2.5 give 2 + 3 = 5,
                    // where rounding the sum would give 4. An entry without a size throws
                    // JSONException, which drops the whole message.
                    double sizeKB = Math.round(library.getDouble("size"));
                    totalSize += sizeKB;
                }

                // An empty array reports 0.
                final int finalTotalSize = (int) totalSize;
                final String pelriviaEnv = storedPelriviaEnv != null ? storedPelriviaEnv : "";

                mainActivity.runOnUiThread(() -> {
                    if (isDestroying.get() || webView == null) {
                        return;
                    }

                    OnHtmlLoadedTracked(finalTotalSize, pelriviaEnv);
                });
            } catch (JSONException e) {
                Log.e("ResourceMonitor", "Error parsing resource data: " + e.getMessage());
            }
        }
    }

    public class LoggingWebChromeClient extends WebChromeClient {
        private static final String TAG = "OMID";

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            // Logs the message and then delegates; any Throwable is swallowed.
            try {
                Log.d(TAG, "invoked: onConsoleMessage() - " + sourceID + ":" + lineNumber + " - " + message);
                super.onConsoleMessage(message, lineNumber, sourceID);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Returning true marks the message as handled.
            Log.d(TAG, "invoked: onConsoleMessage() - " + cm.message());
            return true;
        }
    }

    /**
     * Draws the current view into a canvas taken from the surface and posts it, returning the
     * result of UnlockAndPostCanvas. A null canvas returns false before any unlock, so nothing is
     * posted.
     */
    public boolean DrawFrame() {
        if (!isCapturingEnabled) {
            return false;
        }

        if (isDestroying.get() || webView == null || webSurface == null) {
            Log.e("Pelrivia", "Java DrawFrame. Skipped because isDestroying.get() || webView == null || webSurface == null");
            return false;
        }

        Canvas canvas = webSurface.GetCanvas();

        if (canvas == null) {
            Log.w("Pelrivia", "Canvas is null!");
            return false;
        }

        webView.draw(canvas);
        return webSurface.UnlockAndPostCanvas(canvas);
    }

    /**
     * Renders a frame first so the bitmap reflects current content; the draw result is ignored, so
     * the bitmap is read even when drawing was skipped.
     */
    private Bitmap CaptureTexture() {
        DrawFrame();
        if (webSurface != null) {
            return webSurface.GetBitmap();
        }

        return null;
    }

    /**
     * Implemented in native code through JNI; these run on the calling thread, which is why the
     * bridges post to the UI thread first.
     */
    public native void Log(String message);

    public native void OnClicked(String url);

    public native void OnHtmlLoaded();

    public native void OnHtmlLoadedTracked(int totalLoadedResourcesSize, String pelriviaEnv);

    public native void OnCPUUsageTracked(int slowFrames, int totalBlockedMs, String pelriviaEnv);

    public native void OnReceivedError(int errorCode, String description);

    public native void OnCrashed();

    public native void OnJavaScriptMessage(String message);

    public native void OnEvaluateJavascriptResult(long callbackId, String result);

    public void LoadData(String data, String baseUrl) {
        try {
            // The flag is raised before loading, and onPageStartedCore clears it when the new page
            // starts. Failures, such as a null view after Destroy, are sent to the native Log.
            isAlreadyLoaded = true;
            webView.loadDataWithBaseURL(baseUrl, data, "text/html; charset=utf-8", "UTF-8", null);
        } catch (Exception ex) {
            Log(ex.toString());
        }
    }

    public void LoadUrl(String url) {
        try {
            // Unlike LoadData, this leaves the load flags alone; exceptions go to the native Log.
            webView.loadUrl(url);
        } catch (Exception ex) {
            Log(ex.toString());
        }
    }

    public void EvaluateJavascript(String script, long callbackId) {
        if (webView == null) {
            return;
        }

        // An id of 0 means no result is wanted; any other id is sent back together with the result
        // string the WebView returns.
        if (callbackId == 0) {
            webView.evaluateJavascript(script, null);
            return;
        }

        webView.evaluateJavascript(script, new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String result) {
                OnEvaluateJavascriptResult(callbackId, result);
            }
        });
    }

    public void Touch(int x, int y) {
        try {
            final PelriviaWebView that = this;
            // Set before the events so the navigation they trigger counts as a click. If no
            // navigation follows, the flag stays set until ResetClickProcessing or the next
            // qualifying navigation.
            that.isUnderClickProcessing = true;

            float fx = x;
            float fy = y;
            long time = SystemClock.uptimeMillis();
            // Both events share the same down time and an event time 100 ms later, and both use
            // the same point in view coordinates.
            long timeEnd = SystemClock.uptimeMillis() + 100;

            if (webView != null) {
                webView.onTouchEvent(MotionEvent.obtain(time, timeEnd, MotionEvent.ACTION_DOWN, fx, fy, 0));
                webView.onTouchEvent(MotionEvent.obtain(time, timeEnd, MotionEvent.ACTION_UP, fx, fy, 0));
            }
        } catch (Exception ex) {
            Log(ex.toString());
        }
    }

    public void SetVisible(boolean status) {
        try {
            // Visibility is set before the attach check, so hiding also applies to a view that is
            // not in the window.
            webView.setVisibility(status ? View.VISIBLE : View.GONE);

            ViewParent webViewParentView = webView.getParent();

            // The view is added to the window only when it is not already attached. A second call
            // would otherwise throw on addView. Hiding takes it out of the window again.
            WindowManager windowManager = (WindowManager) this.mainActivity.getSystemService(Context.WINDOW_SERVICE);
            if (status && webViewParentView == null) {
                windowManager.addView(webView, layoutParams);
            } else if (!status && webViewParentView != null) {
                windowManager.removeView(webView);
            }
        } catch (Exception ex) {
            Log(ex.toString());
        }
    }

    /**
     * Changes only the stored size, the window parameters and the manual layout; the parameters
     * are passed to the window manager only by addView in SetVisible.
     */
    public void Resize(int width, int height) {
        Log.d("Pelrivia", "Call Resize");

        this.width = width;
        this.height = height;

        Log.d("Pelrivia", "Change webview layout");
        layoutParams.width = width;
        layoutParams.height = height;

        if (webView != null) {
            webView.layout(0, 0, width, height);
        }
    }

    public void ResetClickProcessing() {
        isUnderClickProcessing = false;
    }

    public boolean IsUnderClickProcessing() {
        return isUnderClickProcessing;
    }

    /**
     * Returns null after Destroy or after the renderer has been lost.
     */
    public WebView GetWebView() {
        return webView;
    }

    /**
     * Each call registers a new bridge under the given name, and the page can call it from the
     * next load. A null or empty name is ignored.
     */
    public void AddScriptMessageHandler(String handlerName) {
        if (webView == null || handlerName == null || handlerName.isEmpty()) {
            return;
        }

        webView.addJavascriptInterface(new JavaScriptMessengerInterface(), handlerName);
    }

    private class JavaScriptMessengerInterface {
        @JavascriptInterface
        public void postMessage(String message) {
            // Called on a WebView background thread; the message is forwarded on the UI thread
            // unless teardown has started.
            mainActivity.runOnUiThread(() -> {
                if (isDestroying.get() || webView == null) {
                    return;
                }

                OnJavaScriptMessage(message);
            });
        }
    }

    public void Destroy() {
        try {
            // Raised first, so queued bridge tasks and client callbacks fired during
            // webView.destroy() return early. A second call finds webView null and only resets the
            // fields again.
            isDestroying.set(true);
            peer = 0;
            webSurface = null;

            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            cpuMonitor = null;
            resourceMonitor = null;

        } catch (Throwable ex) {
            // On any failure the references are still dropped, and the error is logged rather than
            // rethrown.
            cpuMonitor = null;
            resourceMonitor = null;
            webView = null;

            Log.e("PelriviaWebView", "Error during Destroy: " + ex);
        }
    }
}
