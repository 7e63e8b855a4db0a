/*
 * Renders an MRAID creative in a WebView held by a RelativeLayout and carries it through load,
 * start, resize, expand, collapse and teardown, reporting each step as an AdRendererEvent through
 * the base class. load() fills an asset HTML template with the creative, attaches a MraidFacade as
 * the JavaScript bridge and installs a WebViewClient. start() then attaches the WebView and loads
 * the page, and the first onPageFinished drives the RENDERED event, facade initialisation and two
 * repeating timers that report host offsets and visible area. Resize and expand move the ad view
 * out of its banner parent into a PopupWindow over the activity content, and the collapse methods
 * put it back at its default size. Context, views, facade, timers and popup state are mostly read
 * and written under one lock object, while AtomicBoolean flags make the loaded, rendered and
 * destroyed transitions happen at most once. When OM is enabled, each view change is also passed
 * to OmFacade.
 */
package com.valvonex.sdk.ad.mraid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.safedk.android.utils.Logger;
import com.valvonex.sdk.R;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ad.AbstractAdRenderer;
import com.valvonex.sdk.ad.AdRenderer;
import com.valvonex.sdk.ad.AdRendererEvent;
import com.valvonex.sdk.ad.AdRendererListener;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.ad.DefaultWebView;
import com.valvonex.sdk.model.MraidPosition;
import com.valvonex.sdk.om.OmFacade;
import com.valvonex.sdk.task.HttpTask;
import com.valvonex.sdk.task.TaskResult;
import com.valvonex.sdk.task.UiTask;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Uses the base class onEvent to publish every lifecycle event and its destroy for teardown. The
 * public resize, expand, collapse, open and position methods are called by the MRAID bridge side,
 * often off the UI thread, so each posts its view work to a UiTask.
 */
public class MraidAdRenderer extends AbstractAdRenderer implements AdRenderer {

    private static final String LOG_TAG = "MraidAdRenderer";

    /**
     * The scheme follows whether cleartext traffic is permitted. start() uses this as the page
     * base URL, and shouldInterceptRequest compares request URLs with MRAID_JS_URL so that
     * mraid.js is served from the bundled assets instead of the network.
     */
    private static final String BASE_URL = (Util.isCleartextTrafficPermitted() ? "http" : "https") + "://adplatform.adsdk.example";
    private static final String MRAID_JS_URL = BASE_URL + "/mraid.js";

    /**
     * One-shot flags. hasLoaded lets only the first onPageFinished proceed. hasRenderedEventFired
     * is shared by the page-finished path and the image-intercept path so RENDERED fires once.
     * hasLoadFailed is set by failAd. hasRenderFailed cancels the delayed render. isAdDestroyed
     * makes destroyAd run once.
     */
    private final AtomicBoolean hasLoaded;
    private final AtomicBoolean hasRenderedEventFired;
    private final AtomicBoolean hasLoadFailed;
    private final AtomicBoolean hasRenderFailed;
    private final AtomicBoolean isAdDestroyed;

    /**
     * Pixel size of the ad in its normal, non-popup state: the full screen for interstitials,
     * otherwise the width and height arguments converted from dp. Collapse restores these values,
     * and they are sent with onHostReady.
     */
    private final int defaultWidth;
    private final int defaultHeight;

    private final String requestId;
    private final AdType adType;
    private final String creative;

    /**
     * originalContext keeps the constructor context so that onActivityStackPop can restore it
     * after onActivityStackPush has swapped context to a pushed activity. destroyRenderer sets
     * context to null, and most methods check for null before use.
     */
    private Context originalContext;
    private Context context;
    private RelativeLayout adView;
    private WebView webView;
    /**
     * Non-null only during a two-part expand, where a URL was given. collapseExpandedAd cleans it
     * up and clears it.
     */
    private WebView expandedWebView;
    private MraidFacade mraidFacade = null;
    /**
     * Remembers the banner parent that resizeAd or expandAd detached the ad view from, so the
     * collapse methods can add the view back to it.
     */
    private ValvonexBanner banner = null;
    private Timer hostAvailabilityTimer = null;
    private Timer exposureUpdateTimer = null;
    private MraidEventListener mraidEventListener;
    private final AtomicBoolean isDestroyed = new AtomicBoolean(false);
    private MraidExposureTracker mraidExposureTracker = null;
    /**
     * Starts empty. load() fills it from the asset template, and start() may rewrite it with OM
     * script before loading it.
     */
    private String mraidHtml = "";
    private PopupWindow popupWindow = null;
    /**
     * Last orientation reported to the facade. It is compared with the orientation derived from
     * screen size on each size change of adView.
     */
    private int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Popup offsets in pixels. They are null whenever no popup is shown, and getAdPosition reports
     * them while a popup is up.
     */
    private Integer popupWindowLeft = null;
    private Integer popupWindowTop = null;
    /**
     * Time of the last ACTION_DOWN on the main WebView. It starts at 0, so
     * hasRecentUserInteraction is false until the first tap.
     */
    private final AtomicLong lastTapActionDownTime = new AtomicLong(0);
    /**
     * Ensures that at most one image-like request is fetched by the renderer itself; later ones go
     * to the default WebView loading.
     */
    private final AtomicBoolean imageRequestIntercepted = new AtomicBoolean(false);
    /**
     * Delay in milliseconds between the first onPageFinished and the render step. During this
     * delay the creative can still fail the ad through the custom URL scheme.
     */
    private final long customJsPassbackTimeout;
    /**
     * Guards the mutable fields shared between the UI thread, timer threads, the content observer
     * and the WebView callback threads.
     */
    private final Object lock = new Object();
    private AudioManager audioManager = null;
    /**
     * Registered in the constructor and unregistered in destroyRenderer. It pushes the media
     * volume to the facade on each system settings change.
     */
    private ContentObserver contentObserver = null;
    private Button closeEventRegion = null;
    private Button closeButton = null;
    private boolean isOmEnabled;
    private String omPartnerName;
    private String omSdkUrl;

    /**
     * Sets up the flags and fields, registers the volume observer, computes the default size,
     * builds adView with its rotation check, and creates the event listener that load() registers.
     * No WebView exists until load() runs.
     */
    public MraidAdRenderer(Context context, final String requestId, float width, float height, AdType adType,
                           String creative, boolean isOmEnabled, String omPartnerName, String omSdkUrl, AdRendererListener listener, long customJsPassbackTimeout) {

        super(listener);

        this.hasLoaded = new AtomicBoolean(false);
        this.hasRenderedEventFired = new AtomicBoolean(false);
        this.hasLoadFailed = new AtomicBoolean(false);
        this.hasRenderFailed = new AtomicBoolean(false);
        this.isAdDestroyed = new AtomicBoolean(false);
        this.requestId = requestId;
        this.adType = adType;
        this.creative = creative;
        this.isOmEnabled = isOmEnabled;
        this.omPartnerName = omPartnerName;
        this.omSdkUrl = omSdkUrl;
        this.context = context;
        this.originalContext = context;
        this.customJsPassbackTimeout = customJsPassbackTimeout;

        // Taken from the application context, so the service does not depend on the activity that
        // may be passed in.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Built with a null Handler, so no handler thread is chosen for delivery. The lock is
        // taken before touching mraidFacade because destroyRenderer may clear it at the same time.
        contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {

                try {

                    synchronized (lock) {

                        if (audioManager != null) {

                            // Converts the stream level to a percentage. For example, level 5 of
                            // max 15 gives 5f / 15 * 100 ≈ 33.3. The float cast comes before the
                            // division; integer division would give 0 for every level below the
                            // maximum.
                            float volume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100;

                            if (mraidFacade != null) {
                                mraidFacade.onVolumeChanged(volume);
                            }
                        }
                    }
                } catch (Exception e) {

                    // Any failure reading the volume is reported to the facade as null instead of
                    // a number.
                    synchronized (lock) {
                        if (mraidFacade != null) {
                            mraidFacade.onVolumeChanged(null);
                        }
                    }
                }
            }
        };

        // With notifyForDescendants set to true, any change under the system settings URI triggers
        // onChange, not just volume changes, so the handler reads the volume again each time.
        context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver);

        // Interstitials ignore the width and height arguments and take the screen size in pixels.
        this.defaultWidth = (adType == AdType.INTERSTITIAL) ? Util.getScreenWidthPx(context) : Util.dipToPx(context, width);
        this.defaultHeight = (adType == AdType.INTERSTITIAL) ? Util.getScreenHeightPx(context) : Util.dipToPx(context, height);

        // The container for the WebView. Its onSizeChanged override is how the renderer detects
        // device rotation.
        this.adView = new RelativeLayout(context) {


            @Override
            protected void onSizeChanged(final int pixelW, final int pixelH, int pixelOldW, int pixelOldH) {

                super.onSizeChanged(pixelW, pixelH, pixelOldW, pixelOldH);

                // Check the orientation shortly after the size change
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        synchronized (lock) {

                            Context currentContext = MraidAdRenderer.this.context;

                            if (currentContext == null || mraidFacade == null) {
                                return;
                            }

                            // Orientation comes from the screen size, not the configuration. For
                            // example, 1920×1080 counts as landscape, and a square screen counts
                            // as portrait.
                            int presentOrientation = Util.getScreenWidthPx(currentContext) > Util.getScreenHeightPx(currentContext) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

                            if (presentOrientation != lastOrientation) {

                                // Returns without updating lastOrientation, so a later size change
                                // tries again.
                                if (Util.getActivityContent(currentContext) == null) {
                                    return;
                                }

                                if (isOmEnabled) {
                                    // OM is told about whichever WebView is on screen: the
                                    // expanded one during a two-part expand, otherwise the main
                                    // one.
                                    OmFacade.onAdSizeChanged(requestId, expandedWebView != null ? expandedWebView : webView);
                                }

                                mraidFacade.onAdSizeChangedDueToDeviceRotation();

                                lastOrientation = presentOrientation;
                            }
                        }
                    }
                }, 50);
            }
        };

        // Interstitials fill their parent. Other ad types get the fixed pixel size and are
        // centred, a rule that resize and expand remove and collapse adds back.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adType == AdType.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : defaultWidth, adType == AdType.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : defaultHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        adView.setLayoutParams(layoutParams);
        adView.setBackgroundColor(Color.TRANSPARENT);

        // load() registers this listener with MraidEventManager under requestId, and
        // destroyRenderer removes it. Events reach the renderer by request id.
        mraidEventListener = new MraidEventListener() {

            // Notifies the facade first, then emits DISMISSED, then tears down through the base
            // class destroy().
            @Override
            public void onAdDismissedByApp() {

                synchronized (lock) {

                    if (mraidFacade != null) {
                        mraidFacade.onAdDismissed();
                    }
                }

                MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.DISMISSED));

                destroy();
            }

            // Later intents, orientation requests and popup anchoring use whichever activity is
            // current.
            @Override
            public void onActivityStackPush(Activity activity) {

                synchronized (lock) {
                    MraidAdRenderer.this.context = activity;
                }
            }

            @Override
            public void onActivityStackPop(Activity activity) {

                synchronized (lock) {
                    MraidAdRenderer.this.context = originalContext;
                }
            }
        };
    }

    /**
     * Runs in three steps: it creates OM state, then creates the WebView synchronously on the UI
     * thread, then asynchronously builds the HTML, facade, bridge and WebViewClient. LOADED fires
     * at the end of that setup, before any page is loaded; the page itself is loaded by start().
     */
    @Override
    public void load() {

        if (context == null) {

            Vlog.w(LOG_TAG, "Cannot load ad because context is null");

            MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.INTERNAL_SDK));

            return;
        }

        // An OM failure is only logged, and loading continues.
        try {
            if (isOmEnabled) {
                OmFacade.create(requestId, MraidAdRenderer.this, omPartnerName, omSdkUrl);
            }
        } catch (Exception e) {
            Vlog.i(LOG_TAG, "Exception creating OM and injecting script: " + e);
        }

        // Waits up to 1000 ms so that webView is set before the setup task runs. If creation
        // fails, webView stays null and the addJavascriptInterface call below throws, which the
        // outer catch reports as FAILED_TO_LOAD with UNKNOWN.
        new UiTask<Void>("MraidAdRenderer_load_createWebView") {

            @Override
            protected Void run() {

                try {
                    webView = DefaultWebView.create(context);
                } catch (Exception e) {
                    Vlog.w(LOG_TAG, "Exception creating WebView: " + e);
                }

                return null;
            }
        }.await(1 * 1000, null);

        new UiTask<Void>("MraidAdRenderer_load_setUpWebView") {

            @Override
            protected Void run() {

                try {

                    synchronized (lock) {

                        // The template comes from the app assets. If it is missing or empty,
                        // FAILED_TO_LOAD with INTERNAL_SDK is reported and nothing else is set up.
                        String assetHtml = Util.readAsset(context, "valvonex/mraid/mraid.html");

                        if (TextUtils.isEmpty(assetHtml)) {

                            Vlog.i(LOG_TAG, "Cannot load MRAID ad because mraid resources could not be read from assets folder");

                            MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.INTERNAL_SDK));
                            return null;
                        }

                        mraidHtml = assetHtml;

                        // String.replace substitutes every occurrence of the macro with the
                        // creative markup.
                        mraidHtml = mraidHtml.replace("MACRO_VALVONEX_MRAID_AD", creative);

                        // The facade is bound to the main WebView here. expandAd and
                        // collapseExpandedAd later switch it between the two WebViews with
                        // setWebView.
                        mraidFacade = new MraidFacade(context, requestId, webView, adType, MraidAdRenderer.this);

                        mraidExposureTracker = new MraidExposureTracker(requestId, mraidFacade);

                        // Exposes the facade to page JavaScript under this name. expandAd adds it
                        // under the same name to the expanded WebView.
                        webView.addJavascriptInterface(mraidFacade, "ValvonexMraidJsBridge");

                        if (mraidEventListener != null) {
                            MraidEventManager.addListener(requestId, mraidEventListener);
                        }

                        MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.LOADED));
                    }

                    // Records only the tap time for the click check in shouldOverrideUrlLoading.
                    // Returning false lets the WebView still handle the touch.
                    webView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                lastTapActionDownTime.set(System.currentTimeMillis());
                            }

                            return false;
                        }
                    });

                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            super.onPageFinished(view, url);

                            Vlog.d(LOG_TAG, "WebView onPagefinished() called");

                            // Checked in this order: destroyed, load failed or no facade, then the
                            // once-only hasLoaded, so a failed or torn-down renderer never claims
                            // the first page finish.
                            if (isDestroyed.get()) {
                                Vlog.v(LOG_TAG, "Will not process onPageFinished() because renderer has already been destroyed");
                                return;
                            }

                            if (hasLoadFailed.get() || mraidFacade == null) {
                                return;
                            }

                            // Only the first finished page proceeds; later page finishes in this
                            // WebView are ignored.
                            if (hasLoaded.getAndSet(true)) {
                                return;
                            }

                            final ViewGroup activityContent = Util.getActivityContent(context);

                            // Without the activity content view there is no reference for offsets,
                            // so rendering is marked failed, which also stops any later delayed
                            // render.
                            if (activityContent == null) {

                                Vlog.w(LOG_TAG, "Could not find activity content view");

                                hasRenderFailed.set(true);

                                MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_RENDER));

                                return;
                            }

                            // Waits customJsPassbackTimeout ms before rendering. If the creative
                            // signals no fill through the custom scheme in that time,
                            // hasRenderFailed is set and run() returns. With a timeout of 0 the
                            // render is posted right away.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (hasRenderFailed.get() || isDestroyed.get()) {
                                        return;
                                    }

                                    // RENDERED may already have fired from an intercepted ad
                                    // image, and getAndSet ensures it fires only once across both
                                    // paths.
                                    if (!hasRenderedEventFired.getAndSet(true)) {

                                        if (isOmEnabled) {

                                            OmFacade.onAdViewReady(requestId, webView);
                                            OmFacade.onAdLoaded(requestId, null);
                                            OmFacade.onAdShown(requestId);
                                        }

                                        MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.RENDERED));

                                    }

                                    // The facade is initialised whether or not this run fired
                                    // RENDERED.
                                    synchronized (lock) {

                                        if (mraidFacade != null) {
                                            mraidFacade.init(adType);
                                        }
                                    }

                                    new UiTask<Void>("MraidAdRenderer_onPageFinished_defaultView") {

                                        @Override
                                        protected Void run() {

                                            synchronized (lock) {

                                                if (isDestroyed.get()) {
                                                    return null;
                                                }

                                                // Timer.schedule with a delay and a period runs
                                                // first at 200 ms and then every 100 ms. It polls
                                                // until adView is shown, then cancels itself; the
                                                // current run still finishes and reports the offsets
                                                // once through onHostReady.
                                                hostAvailabilityTimer = new Timer();

                                                hostAvailabilityTimer.schedule(new TimerTask() {

                                                    @Override
                                                    public void run() {

                                                        if (isDestroyed.get()) {
                                                            return;
                                                        }

                                                        // If getOffsets throws, the empty Rect stays and the
                                                        // host is reported at (0, 0).
                                                        Rect adViewRect = new Rect();

                                                        synchronized (lock) {

                                                            if (adView == null || !adView.isShown() || adView.getVisibility() != View.VISIBLE) {
                                                                return;
                                                            }

                                                            if (hostAvailabilityTimer != null) {
                                                                hostAvailabilityTimer.cancel();
                                                            }

                                                            try {
                                                                adViewRect = Util.getOffsets(activityContent, adView);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            if (mraidFacade != null) {
                                                                mraidFacade.onHostReady(adViewRect.left, adViewRect.top, defaultWidth, defaultHeight);
                                                            }
                                                        }
                                                    }
                                                }, 200, 100);

                                                // First runs at 500 ms and then every 200 ms until
                                                // destroyRenderer cancels it. Each run sends the
                                                // on-screen rectangle to MraidEventManager
                                                // listeners.
                                                exposureUpdateTimer = new Timer();

                                                exposureUpdateTimer.schedule(new TimerTask() {

                                                    @Override
                                                    public void run() {

                                                        Rect adViewRect = new Rect();

                                                        synchronized (adView) {

                                                            // When the view is hidden or not attached, the Rect
                                                            // stays empty (0, 0, 0, 0), which reports no visible
                                                            // area.
                                                            if (adView != null && adView.isShown() && adView.getVisibility() == View.VISIBLE) {
                                                                adView.getGlobalVisibleRect(adViewRect);
                                                            }
                                                        }

                                                        MraidEventManager.fireAdViewVisibilityUpdatedEvent(requestId, adViewRect);
                                                    }
                                                }, 500, 200);

                                                return null;
                                            }
                                        }
                                    }.async(100);

                                }
                            }, customJsPassbackTimeout);
                        }

                        // Load errors are only logged and do not fail the ad.
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {

                            super.onReceivedError(view, req, error);

                            Vlog.i(LOG_TAG, "WebView onReceivedError() called with URL " + req.getUrl() + " and description \"" + error.getDescription() + "\"");
                        }

                        // Handles three cases. A URL containing the custom scheme fails the render
                        // with CUSTOM_JS_NO_FILL and is blocked. A URL within one second of a tap
                        // opens externally and counts as a click. Any other URL returns false, so
                        // the WebView loads it itself.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            if (url.contains("valvonex://")) {

                                Vlog.i(LOG_TAG, "Custom JS no fill.  Failing ad.");

                                hasRenderFailed.set(true);

                                MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_RENDER, Reason.CUSTOM_JS_NO_FILL));

                                return true;
                            }
                            else if (hasRecentUserInteraction()) {

                                try {

                                    synchronized (lock) {

                                        if (context != null) {

                                            // The intent is marked BROWSABLE and both its
                                            // component and selector are cleared, so the system
                                            // resolves the target only from the URL and category.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                            intent.setComponent(null);
                                            intent.setSelector(null);
                                            startActivitySafely(context, intent);
                                            // Unlike openUrl, CLICKED fires only after
                                            // startActivitySafely returns without throwing.
                                            MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.CLICKED));
                                        }
                                    }

                                } catch (ActivityNotFoundException e) {
                                    Vlog.w(LOG_TAG, "Cannot handle ad click because no web browser is installed");
                                } catch (Exception e) {
                                    Vlog.w(LOG_TAG, "Exception handling ad click: " + e.toString());
                                }

                                return true;
                            }
                            else {
                                Vlog.v(LOG_TAG, "URL requested with no recent user interaction.  Will not open URL in web browser.");
                                return false;
                            }
                        }

                        // The deprecated String overload is used. WebView calls it off the UI
                        // thread, so this blocking HTTP fetch does not stall the UI.
                        @Override
                        @SuppressWarnings(value = "deprecation")
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                            // If loadMraidJs returns null, the request falls back to default
                            // network loading.
                            if (MRAID_JS_URL.equals(url)) {

                                WebResourceResponse mraidResponse = loadMraidJs();
                                return (mraidResponse == null) ? super.shouldInterceptRequest(view, url) : mraidResponse;
                            }

                            // Intercepts only while RENDERED has not fired, only for the first
                            // matching URL, and only for a substring match on the listed
                            // extensions in lower or upper case. For example, ".../banner.PNG?w=1"
                            // matches, but a mixed-case ".Png" does not.
                            if (!hasRenderedEventFired.get() && (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".JPG") || url.contains(".JPEG") || url.contains(".gif") || url.contains(".GIF") || url.contains(".png") || url.contains(".PNG")) && !imageRequestIntercepted.getAndSet(true)) {

                                Vlog.v(LOG_TAG, "Intercepted possible image with URL " + url);

                                HttpURLConnection connection = null;

                                try {

                                    URL urlObj = new URL(url);
                                    connection = (HttpURLConnection) urlObj.openConnection();
                                    // The same show-ad timeout from Config is applied to both
                                    // connect and read, cast to int milliseconds.
                                    connection.setConnectTimeout((int) Config.getShowAdTimeout());
                                    connection.setReadTimeout((int) Config.getShowAdTimeout());
                                    connection.setUseCaches(false);
                                    connection.setDefaultUseCaches(false);

                                    String contentType = connection.getHeaderField("Content-Type");
                                    String contentEncoding = connection.getContentEncoding();

                                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                                        // The body stream goes straight to the WebView with the
                                        // server's content type and encoding, plus a wildcard CORS
                                        // header so that page scripts can read it.
                                        WebResourceResponse response = new WebResourceResponse(contentType, contentEncoding, connection.getInputStream());

                                        Map<String, String> headers = new HashMap<>();
                                        headers.put("Access-Control-Allow-Origin", "*");
                                        response.setResponseHeaders(headers);

                                        // Only an image content type counts as the ad being shown,
                                        // which lets RENDERED fire before the onPageFinished delay
                                        // has passed.
                                        if (contentType.startsWith("image/") && !hasRenderedEventFired.getAndSet(true)) {

                                            Vlog.v(LOG_TAG, "Possible ad image downloaded successfully");

                                            if (isOmEnabled) {

                                                OmFacade.onAdViewReady(requestId, webView);
                                                OmFacade.onAdLoaded(requestId, null);
                                                OmFacade.onAdShown(requestId);
                                            }

                                            MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.RENDERED));
                                        }

                                        // The connection is left open here because its input
                                        // stream now belongs to the WebView.
                                        return response;
                                    }
                                    // On any non-200 status, the connection is closed and the
                                    // request falls through to the WebView's own loading, so the
                                    // URL is fetched a second time.
                                    connection.disconnect();
                                } catch (Exception e) {

                                    Vlog.w(LOG_TAG, "Exception intercepting and fetching image for URL " + url);
                                    e.printStackTrace();

                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            }

                            return super.shouldInterceptRequest(view, url);

                        }
                    });

                } catch (Exception e) {

                    // Any exception during setup reports FAILED_TO_LOAD with UNKNOWN. LOADED may
                    // already have fired if the failure came after the locked block.
                    Vlog.w(LOG_TAG, "Exception creating WebView: " + e.getMessage());

                    MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.UNKNOWN));
                }

                return null;
            }
        }.async();
    }

    /**
     * Does nothing; the timers and the WebView keep running.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Returns null once the UI task of destroyRenderer has run.
     */
    @Override
    public View getView() {
        return adView;
    }

    /**
     * Must follow a completed load(). If failAd has run, FAILED_TO_RENDER is reported instead. If
     * load did not produce a WebView, the UI task returns without doing anything.
     */
    @Override
    public void start() {

        if (hasLoadFailed.get()) {
            hasRenderFailed.set(true);
            MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_RENDER));
            return;
        }

        new UiTask<Void>("MraidAdRenderer_start") {

            @Override
            protected Void run() {

                synchronized (lock) {

                    if (adView == null || webView == null) {
                        return null;
                    }

                    adView.addView(webView);

                    if (isOmEnabled) {
                        // OM script is injected into the stored HTML just before loading, so
                        // mraidHtml holds the injected version from then on.
                        mraidHtml = OmFacade.injectOmSdk(requestId, mraidHtml);
                    }

                    // With BASE_URL as the page base, relative references resolve under it; for
                    // example "mraid.js" resolves to MRAID_JS_URL, which is served from assets.
                    webView.loadDataWithBaseURL(BASE_URL, mraidHtml, "text/html", "utf-8", null);
                }

                return null;
            }
        }.async();
    }

    /**
     * Goes through the same path as a creative-initiated dismissal.
     */
    @Override
    public void dismiss() {
        dismissAd();
    }

    /**
     * Runs once, guarded by isDestroyed. Non-view state (OM, tracker, facade, listener, timers,
     * observer) is released right away under the lock. Views, the popup and the context are
     * released later in a UI task, because views may only be touched on the UI thread.
     */
    @Override
    public void destroyRenderer() {

        synchronized (lock) {

            if (isDestroyed.getAndSet(true)) {
                return;
            }

            super.destroy();

            if (isOmEnabled) {
                OmFacade.destroy(requestId);
            }

            if (mraidExposureTracker != null) {
                mraidExposureTracker.destroy();
                mraidExposureTracker = null;
            }

            if (mraidFacade != null) {
                mraidFacade.destroy();
                mraidFacade = null;
            }

            MraidEventManager.removeListener(requestId, mraidEventListener);
            mraidEventListener = null;

            if (hostAvailabilityTimer != null) {
                hostAvailabilityTimer.cancel();
                hostAvailabilityTimer = null;
            }

            if (exposureUpdateTimer != null) {
                exposureUpdateTimer.cancel();
                exposureUpdateTimer = null;
            }

            // Uses the application content resolver, the same one the observer was registered
            // with.
            if (context != null) {
                context.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
            }

            contentObserver = null;
            audioManager = null;
        }

        new UiTask<Void>("MraidAdRenderer_destroyRenderer") {

            @Override
            protected Void run() {

                synchronized (lock) {

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                    popupWindowLeft = null;
                    popupWindowTop = null;

                    if (adView != null) {
                        adView.removeAllViews();
                        adView = null;
                    }

                    closeButton = null;
                    closeEventRegion = null;
                    banner = null;

                    if (webView != null) {

                        // The WebView is detached from whatever parent it has before cleanup,
                        // whether adView or the popup content.
                        if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) webView.getParent()).removeView(webView);
                        }

                        Util.cleanupWebView(webView);
                        webView = null;
                    }

                    // Cleared last. From then on, each method that checks context returns early.
                    context = null;
                }

                return null;
            }
        }.async(1000);
    }

    /**
     * Runs at most once and only tells the facade the ad was dismissed. It emits no renderer
     * event.
     */
    @Override
    public void destroyAd() {

        if (isAdDestroyed.getAndSet(true)) {
            return;
        }

        synchronized (lock) {

            if (mraidFacade != null) {
                mraidFacade.onAdDismissed();
            }
        }
    }

    /**
     * x and y are pixel offsets from the top-left corner of the activity content, where the popup
     * is shown. hLayoutRule and vLayoutRule are RelativeLayout rule verbs that place the 50 dp
     * close region inside adView.
     */
    public void resizeAd(final int x, final int y, final int width, final int height, final int hLayoutRule, final int vLayoutRule) {

        new UiTask<Void>("MraidAdRenderer_resizeAd") {

            @Override
            protected Void run() {

                synchronized (lock) {

                    if (context == null || adView == null || adView.getLayoutParams() == null || adView.getParent() == null || !(adView.getParent() instanceof ViewParent)) {
                        return null;
                    }

                    ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();

                    layoutParams.width = width;
                    layoutParams.height = height;

                    // addRule with a value of 0 clears the centring rule, so the view keeps the
                    // new size without being centred in its parent.
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    }

                    adView.setLayoutParams(layoutParams);

                    // A transparent 50 dp button acts as an invisible tap target. Tapping it
                    // collapses the resized ad.
                    closeEventRegion = new Button(context);

                    RelativeLayout.LayoutParams closeEventRegionParams = new RelativeLayout.LayoutParams(Util.dipToPx(context, 50), Util.dipToPx(context, 50));
                    closeEventRegionParams.addRule(hLayoutRule);
                    closeEventRegionParams.addRule(vLayoutRule);

                    closeEventRegion.setLayoutParams(closeEventRegionParams);
                    closeEventRegion.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    closeEventRegion.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            collapseResizedAd();
                        }
                    });

                    adView.addView(closeEventRegion);

                    if (isOmEnabled) {
                        OmFacade.onCloseButtonAdded(requestId, closeEventRegion);
                    }

                    // A view can only have one parent, so it is removed from the banner before
                    // becoming the popup's content, and the banner is remembered so collapse can
                    // add it back.
                    if (adView.getParent() instanceof ValvonexBanner) {

                        banner = (ValvonexBanner)adView.getParent();
                        banner.removeView(adView);
                    }

                    ViewGroup activityContent = Util.getActivityContent(context);

                    // A popup left over from an earlier resize is dismissed before a new one is
                    // created.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                    // With clipping disabled, the popup may extend beyond the screen edges.
                    popupWindow = new PopupWindow(width, height);
                    popupWindow.setClippingEnabled(false);
                    popupWindow.setContentView(adView);
                    // With TOP|LEFT gravity, x and y place the popup's corner. For example, (20,
                    // 100) puts it 20 px right of and 100 px below the content's top-left.
                    popupWindow.showAtLocation(activityContent, Gravity.TOP | Gravity.LEFT, x, y);

                    popupWindowLeft = x;
                    popupWindowTop = y;

                    if (mraidFacade != null) {
                        mraidFacade.onAdResized();
                    }

                    if (isOmEnabled) {
                        OmFacade.onAdSizeChanged(requestId, webView);
                    }
                }

                return null;
            }
        }.async();
    }

    /**
     * With a non-empty src, this is a two-part expand: the HTML is fetched with a blocking
     * HttpTask on the calling thread and shown in a new WebView. With an empty src, the existing
     * WebView is shown full screen. If the fetch fails or returns nothing, the facade gets
     * onAdFailedToExpand and nothing changes.
     */
    public void expandAd(String src, final int width, final int height, boolean useCustomClose, boolean allowOrientationChange, String forceOrientation) {

        final StringBuilder html = new StringBuilder();

        if (!TextUtils.isEmpty(src)) {

            HttpTask httpTask = new HttpTask(src, HttpTask.RequestMethod.GET, null, null);
            httpTask.run();
            TaskResult<String> result = httpTask.waitForResult();
            httpTask.destroy();

            if (result.isOk()) {
                html.append(result.getValue());
            }

            if (html.length() == 0) {

                synchronized (lock) {

                    if (mraidFacade != null) {
                        mraidFacade.onAdFailedToExpand("Content of expand URL is empty");
                    }
                }

                return;
            }
        }

        new UiTask<Void>("MraidAdRenderer_expandAd") {

            @Override
            protected Void run() {

                try {

                    synchronized (lock) {

                        if (context == null || adView == null || adView.getLayoutParams() == null || adView.getParent() == null || !(adView.getParent() instanceof ViewParent)) {
                            return null;
                        }

                        if (mraidFacade == null) {
                            return null;
                        }

                        // Banner refresh is paused while expanded; collapseExpandedAd resumes it.
                        MraidEventManager.fireShouldPauseBannerRefreshEvent(requestId);

                        if (html.length() > 0) {

                            // The expanded WebView shares the facade as its bridge, so both pages
                            // talk to the same MRAID state.
                            expandedWebView = DefaultWebView.create(context);
                            expandedWebView.addJavascriptInterface(mraidFacade, "ValvonexMraidJsBridge");

                            expandedWebView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(WebView view, String url) {

                                    super.onPageFinished(view, url);

                                    Vlog.d(LOG_TAG, "Expanded WebView onPageFinished() called");

                                    // Order matters here: the main WebView is told it expanded,
                                    // the facade is switched to the new WebView and initialised,
                                    // then the new WebView is told too. Host readiness follows at
                                    // (0, 0) with the default size.
                                    synchronized (lock) {

                                        if (mraidFacade == null) {
                                            return;
                                        }

                                        if (webView != null) {
                                            mraidFacade.onAdExpanded(webView);
                                        }

                                        mraidFacade.setWebView(expandedWebView);
                                        mraidFacade.init(adType);

                                        if (expandedWebView != null) {
                                            mraidFacade.onAdExpanded(expandedWebView);
                                        }

                                        new UiTask<Void>("MraidAdRenderer_onPageFinished_expandediew") {

                                            @Override
                                            protected Void run() {

                                                synchronized (lock) {

                                                    if (expandedWebView != null && mraidFacade != null) {
                                                        mraidFacade.onHostReady(expandedWebView, 0, 0, defaultWidth, defaultHeight);
                                                    }
                                                }

                                                return null;
                                            }
                                        }.async(200);
                                    }
                                }
                            });

                            // The base is the bundled MRAID asset directory, so relative
                            // references in the fetched HTML resolve to bundled files.
                            expandedWebView.loadDataWithBaseURL("file:///android_asset/valvonex/mraid/", html.toString(), "text/html", "utf-8", "");

                            // The main WebView is detached but kept, so collapseExpandedAd can put
                            // it back.
                            adView.removeAllViews();
                            adView.addView(expandedWebView);
                        }

                        // Applies the creative's orientation rules in both one-part and two-part
                        // expands.
                        setOrientationRules(allowOrientationChange, forceOrientation);

                        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();

                        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                        }

                        adView.setLayoutParams(layoutParams);

                        LayoutInflater inflater = LayoutInflater.from(context);
                        closeButton = (Button) inflater.inflate(R.layout.close_button, adView, false);

                        // With custom close, the button is transparent and has no text, but it
                        // still takes taps and collapses the ad.
                        if (useCustomClose) {

                            closeButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            closeButton.setText("");
                        }

                        closeButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                collapseExpandedAd();
                            }
                        });

                        // The inflated button got RelativeLayout params from adView, which is why
                        // the alignment casts that follow work; the rules take effect at the next
                        // layout pass.
                        adView.addView(closeButton);

                        if (isOmEnabled) {
                            OmFacade.onCloseButtonAdded(requestId, closeButton);
                        }

                        ((RelativeLayout.LayoutParams) closeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ((RelativeLayout.LayoutParams) closeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        if (adView.getParent() instanceof ValvonexBanner) {

                            banner = (ValvonexBanner) adView.getParent();
                            banner.removeView(adView);
                        }

                        ViewGroup activityContent = Util.getActivityContent(context);

                        if (popupWindow != null) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }

                        // A full-size popup at offset (0, 0) over the activity content.
                        popupWindow = new PopupWindow(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        popupWindow.setContentView(adView);
                        popupWindow.showAtLocation(activityContent, Gravity.TOP | Gravity.LEFT, 0, 0);

                        popupWindowLeft = 0;
                        popupWindowTop = 0;

                        if (isOmEnabled) {
                            // A one-part expand keeps showing the main WebView.
                            OmFacade.onAdViewReplaced(requestId, expandedWebView != null ? expandedWebView : webView);
                        }

                        // A one-part expand notifies the facade here. A two-part expand does it in
                        // the expanded WebView's onPageFinished.
                        if (html.length() == 0 && mraidFacade != null) {
                            mraidFacade.onAdExpanded();
                        }
                    }

                    // Reached only when the locked block completed. An early return or an
                    // exception skips the EXPANDED event.
                    MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.EXPANDED));

                } catch (Exception e) {
                    Vlog.w(LOG_TAG, "Exception expanding ad: " + e.toString());
                }

                return null;
            }
        }.async();
    }

    /**
     * COLLAPSED fires and the facade switches back to the main WebView right away. The view
     * changes happen later in a UI task. Passing true for allowOrientationChanges ignores the
     * "portrait" argument and requests SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public void collapseExpandedAd() {

        MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.COLLAPSED));

        synchronized (lock) {

            if (mraidFacade != null) {
                mraidFacade.setWebView(webView);
            }
        }

        MraidEventManager.fireExpandedAdCollapsedByAdEvent(requestId);

        setOrientationRules(true, "portrait");

        new UiTask<Void>("MraidAdRenderer_collapsedExpandedAd") {

            @Override
            protected Void run() {

                synchronized (lock) {

                    if (adView == null || adView.getLayoutParams() == null || adView.getParent() == null || webView == null) {
                        return null;
                    }

                    // Removes the close button and any expanded WebView before putting the main
                    // WebView back.
                    adView.removeAllViews();

                    if (isOmEnabled) {
                        OmFacade.onCloseButtonRemoved(requestId, closeButton);
                    }

                    adView.addView(webView);

                    if (expandedWebView != null) {
                        Util.cleanupWebView(expandedWebView);
                        expandedWebView = null;
                    }

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                    popupWindowLeft = null;
                    popupWindowTop = null;

                    // Only a view taken from a banner is re-added. It gets its default pixel size
                    // and the centring rule that expand removed.
                    if (banner != null) {

                        banner.addView(adView);

                        RelativeLayout.LayoutParams adViewLayoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                        adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adViewLayoutParams.width = defaultWidth;
                        adViewLayoutParams.height = defaultHeight;
                        adView.setLayoutParams(adViewLayoutParams);
                    }

                    if (isOmEnabled) {
                        OmFacade.onAdViewReplaced(requestId, webView);
                    }

                    if (mraidFacade != null) {
                        mraidFacade.onAdCollapsed();
                    }
                }

                // The refresh resume is skipped if the guard above returned early.
                MraidEventManager.fireShouldResumeBannerRefreshEvent(requestId);

                return null;
            }
        }.async();
    }


    /**
     * Undoes resizeAd. Unlike collapseExpandedAd, it emits no COLLAPSED event, does not resume
     * refresh, and leaves orientation rules unchanged.
     */
    public void collapseResizedAd() {

        new UiTask<Void>("MraidAdRenderer_collapsedResizedAd") {

            @Override
            protected Void run() {

                synchronized (lock) {

                    if (adView == null || adView.getLayoutParams() == null || adView.getParent() == null || webView == null) {
                        return null;
                    }

                    adView.removeAllViews();

                    if (isOmEnabled) {
                        OmFacade.onCloseButtonRemoved(requestId, closeEventRegion);
                    }

                    adView.addView(webView);

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                    popupWindowLeft = null;
                    popupWindowTop = null;

                    if (banner != null) {

                        banner.addView(adView);

                        RelativeLayout.LayoutParams adViewLayoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                        adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adViewLayoutParams.width = defaultWidth;
                        adViewLayoutParams.height = defaultHeight;
                        adView.setLayoutParams(adViewLayoutParams);

                        if (isOmEnabled) {
                            OmFacade.onAdSizeChanged(requestId, webView);
                        }
                    }

                    if (mraidFacade != null) {
                        mraidFacade.onAdCollapsed();
                    }
                }

                return null;
            }
        }.async();
    }

    /**
     * Order: the facade is told once through destroyAd, listeners registered for requestId get the
     * dismissed-by-ad event, DISMISSED is emitted, then the base class destroy() runs.
     */
    public void dismissAd() {
        destroyAd();
        MraidEventManager.fireAdDismissedByAdEvent(requestId);
        MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.DISMISSED));
        destroy();
    }

    /**
     * COLLAPSED is emitted, the calling thread sleeps 100 ms, then the ad is dismissed. An
     * interrupt only prints the trace and does not stop the dismissal.
     */
    public void dismissExpandedAd() {

        MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.COLLAPSED));

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        dismissAd();
    }

    /**
     * Only the first call reports FAILED_TO_LOAD with INVALID_AD_CONTENT. The flag also makes
     * onPageFinished skip rendering and makes start() report FAILED_TO_RENDER.
     */
    public void failAd() {

        if (!hasLoadFailed.get()) {
            hasLoadFailed.set(true);
            MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.INVALID_AD_CONTENT));
        }
    }

    /**
     * CLICKED fires before the browser is launched and whether or not the launch works. Unlike
     * shouldOverrideUrlLoading, no recent tap is required.
     */
    public void openUrl(String url) {

        MraidAdRenderer.this.onEvent(new AdRendererEvent(AdRendererEvent.Type.CLICKED));

        try {
            synchronized (lock) {

                if (context != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivitySafely(context, intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            Vlog.w(LOG_TAG, "Cannot handle mraid.open() because no web browser is installed");
        } catch (Exception e) {
            Vlog.w(LOG_TAG, "Exception handling mraid.open(): " + e.toString());
        }
    }

    /**
     * Returns the popup offsets while a popup is shown, otherwise the offsets relative to the
     * activity content, each with the view's current size. It falls back to all zeros when the
     * view is detached, the context is gone, or the lookup fails.
     */
    public MraidPosition getAdPosition() {

        synchronized (lock) {

            MraidPosition position = new MraidPosition(0, 0, 0, 0);

            if (context == null || adView == null || adView.getParent() == null) {
                return position;
            }

            if (popupWindow != null) {
                return new MraidPosition(popupWindowLeft == null ? 0 : popupWindowLeft, popupWindowTop == null ? 0 : popupWindowTop, adView.getWidth(), adView.getHeight());
            }

            final ViewGroup activityContent = Util.getActivityContent(context);

            if (activityContent == null) {
                return position;
            }

            try {
                Rect location = Util.getOffsets(activityContent, adView);
                return new MraidPosition(location.left, location.top, adView.getWidth(), adView.getHeight());
            } catch (Exception e) {
                return position;
            }
        }
    }

    /**
     * The event fires for every ad type, but only non-interstitial ads with an Activity context
     * change the requested orientation. A "landscape" rule keeps reverse landscape if it is
     * already requested and uses LANDSCAPE otherwise; an unknown string gives UNSPECIFIED.
     */
    public void setOrientationRules(boolean allowOrientationChanges, String forcedOrientation) {

        MraidEventManager.fireOrientationRulesChangedEvent(requestId, allowOrientationChanges, forcedOrientation);

        if (adType == AdType.INTERSTITIAL) {
            return;
        }

        Activity activity;

        synchronized (lock) {

            if (context == null || !(context instanceof Activity)) {
                return;
            }

            activity = (Activity) context;
        }

        if (!allowOrientationChanges) {

            switch (forcedOrientation) {
                case "landscape":
                    boolean isReversedLandscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    activity.setRequestedOrientation(isReversedLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case "portrait":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
            }

        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * A tap counts as recent for 1000 ms. For example, a tap at 10,000 ms and a URL at 10,800 ms
     * gives 800 < 1000, which is true; at 11,000 ms it is false.
     */
    public boolean hasRecentUserInteraction() {
        return (System.currentTimeMillis() - lastTapActionDownTime.get()) < (1 * 1000);
    }

    /**
     * First runs the limited_mraid.js asset in the WebView through Util.runJs, then returns the
     * mraid.js asset as a UTF-8 JavaScript response. If the asset cannot be read, getBytes throws
     * and null is returned, so the caller loads the URL normally.
     */
    private WebResourceResponse loadMraidJs() {

        String loadJs = Util.readAsset(context, "valvonex/mraid/limited_mraid.js");
        Util.runJs(webView, loadJs, (long) 500);

        final String mraidJs = Util.readAsset(context, "valvonex/mraid/mraid.js");

        try {
            final ByteArrayInputStream data = new ByteArrayInputStream(mraidJs.getBytes(Charset.forName("UTF-8")));
            return new WebResourceResponse("application/javascript", "utf-8", data);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logs a fixed line through Logger, ignores a null intent, and otherwise calls startActivity.
     * Exceptions such as ActivityNotFoundException propagate to the callers, which catch them.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
