/*
 * Shows a VAST video creative in a WebView inside a black RelativeLayout and turns calls from the
 * page's JavaScript into AdRendererEvents for the listener. The constructor stores the request
 * data, listens for app dismissal and registers activity lifecycle callbacks. load() may set up
 * Open Measurement and inject its script, then creates the WebView, configures it and loads the
 * creative in three UI tasks. start() waits for the page to finish (at most 3 seconds), sizes the
 * WebView and calls startAd(); the page then reports back through the ValvonexVASTJS methods.
 * destroyRenderer() unregisters the listeners and delays view removal and WebView cleanup, while
 * atomic flags keep most one-time events from firing twice.
 */
package com.valvonex.sdk.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ad.mraid.MraidEventListener;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.om.OmFacade;
import com.valvonex.sdk.task.UiTask;
import com.valvonex.sdk.util.DefaultActivityLifecycleCallbacks;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class WebViewVastAdRenderer extends AbstractAdRenderer implements AdRenderer {
    private static final String LOG_TAG = "WebViewVastAdRenderer";
    /**
     * The scheme is fixed once, when the class loads: http if cleartext traffic is permitted,
     * otherwise https. Used as the base URL, so relative references in the creative resolve
     * against it.
     */
    private static final String BASE_URL = (Util.isCleartextTrafficPermitted() ? "http" : "https") + "://adplatform.example";

    private String requestId;
    private String creative;
    private Activity activity = null;
    private WebView webView = null;
    private RelativeLayout adView;
    private AtomicBoolean hasLoaded = new AtomicBoolean(false);
    private AtomicBoolean hasFailedToLoad = new AtomicBoolean(false);
    private AtomicBoolean hasShown = new AtomicBoolean(false);
    private AtomicBoolean hasFailedToShow = new AtomicBoolean(false);
    private AtomicBoolean isAdDestroyed = new AtomicBoolean(false);
    private AtomicBoolean isDestroyed = new AtomicBoolean(false);
    /**
     * Epoch milliseconds of the last ACTION_DOWN on the WebView. It stays 0 until the first touch,
     * so hasRecentUserInteraction() is false before any tap.
     */
    private AtomicLong lastTapActionDownTime = new AtomicLong(0);
    /**
     * Pixel sizes converted from the dip arguments; they stay 0 if the constructor returns early.
     */
    private int adWidth = 0;
    private int adHeight = 0;
    private AtomicBoolean hasVideoEnded = new AtomicBoolean(false);
    private DefaultActivityLifecycleCallbacks activityLifecycleCallbacks;
    private MraidEventListener mraidEventListener;
    private boolean isOmEnabled = false;
    private String omPartnerName = null;
    private String omSdkUrl = null;
    /**
     * Released by onPageFinished; start() waits on it. Counting down a latch of one more than once
     * does nothing further.
     */
    private CountDownLatch isOmAdSessionCreatedLatch = new CountDownLatch(1);

    public WebViewVastAdRenderer(Context context, final String requestId, String creative, float adWidthDips, float adHeightDips, final AdType adType, AdRendererListener rendererListener, boolean isOmEnabled, String omPartnerName, String omSdkUrl) {
        super(rendererListener);

        // With a non-Activity context every other field keeps its default, adView included, so
        // getView() returns null and load() reports FAILED_TO_LOAD with INVALID_PARAM.
        if (!(context instanceof Activity)) {
            return;
        }
        this.activity = (Activity) context;

        this.requestId = requestId;
        this.creative = creative;
        this.isOmEnabled = isOmEnabled;
        this.omPartnerName = omPartnerName;
        this.omSdkUrl = omSdkUrl;
        // The app's dismissal (ValvonexBanner.destroy, ValvonexInterstitial.destroy) reaches this renderer
        // as it reaches the MRAID one; destroyRenderer() removes the listener again.
        mraidEventListener = new MraidEventListener() {
            @Override
            public void onAdDismissedByApp() {
                dismiss();
            }
        };
        MraidEventManager.addListener(requestId, mraidEventListener);
        this.adWidth = Util.dipToPx(context, adWidthDips);
        this.adHeight = Util.dipToPx(context, adHeightDips);
        
        // Interstitials fill the parent; other types use the pixel size. Both are centered.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((adType == AdType.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : adWidth),
                (adType == AdType.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : adHeight));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        adView = new RelativeLayout(context);
        adView.setLayoutParams(layoutParams);
        adView.setBackgroundColor(Color.BLACK);

        activityLifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only banners and digital audio resume automatically, but every type is paused,
                // so an interstitial stays paused after its activity comes back.
                if ((adType == AdType.BANNER || adType == AdType.DIGITAL_AUDIO) && activity == WebViewVastAdRenderer.this.activity) {
                    WebViewVastAdRenderer.this.resume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == WebViewVastAdRenderer.this.activity) {
                    WebViewVastAdRenderer.this.pause();
                }
            }
        };
        // Registered on the Application, so it sees every activity; the identity checks above keep
        // only this renderer's activity.
        this.activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public void load() {
        if (activity == null) {
            Vlog.i(LOG_TAG, "Cannot load VAST ad because context is not of type activity");
            onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.INVALID_PARAM));
            return;
        }

        // An OM failure is only logged and loading goes on; if injectOmSdk throws, the creative is
        // left as it was.
        try {
            if (isOmEnabled) {
                OmFacade.create(requestId, this, omPartnerName, omSdkUrl);
                creative = OmFacade.injectOmSdk(requestId, creative);
            }
        } catch (Exception e) {
            Vlog.i(LOG_TAG, "Exception creating OM and injecting script: " + e);
        }
        
        // create web view
        new UiTask<Void>("WebViewVastAdRenderer_load_createWebView") {
            @Override
            protected Void run() {
                try {
                    webView = DefaultWebView.create(activity);
                } catch (Exception e) {
                    Vlog.w(LOG_TAG, "Exception creating WebView: " + e);
                }
                return null;
            }
        }.await(1000, null);
        
        // set up web view
        new UiTask<Void>("WebViewVastAdRenderer_load_setUpWebView") {
            @Override
            protected Void run() {
                // The field is null when DefaultWebView.create threw in the previous task.
                if (webView == null) {
                    Vlog.i(LOG_TAG, "Cannot load renderer because webView is null");
                    onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.UNKNOWN));
                    return null;
                }

                try {
                    // Exposes this object's @JavascriptInterface methods to the page as
                    // window.ValvonexVASTJS.
                    webView.addJavascriptInterface(WebViewVastAdRenderer.this, "ValvonexVASTJS");
                    webView.setWebViewClient(new WebViewClient() {
                        
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (isOmEnabled) {
                                OmFacade.onAdViewReady(requestId, webView);
                            }
                            // Counted down whether or not OM is enabled, so start() proceeds as
                            // soon as the page has finished.
                            isOmAdSessionCreatedLatch.countDown();
                        }
                        
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Vlog.i(LOG_TAG, "WebView onReceivedError() called with error code " + errorCode + " and description " + description);
                            // This flag is shared with onVastAdFailedToLoad, so these two paths
                            // report FAILED_TO_LOAD at most once between them.
                            if (!hasFailedToLoad.getAndSet(true)) {
                                onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.INVALID_AD_CONTENT));    
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // A URL opens in the external browser only within 1000 ms of a touch.
                            // For a tap at t, a request at t+400 is opened and the in-WebView load
                            // is cancelled by returning true; a request at t+1500 returns false
                            // and the WebView loads it itself.
                            if (hasRecentUserInteraction()) {
                                try {
                                    // If startActivity throws, CLICKED is not reported but the
                                    // navigation is still cancelled.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    onEvent(new AdRendererEvent(AdRendererEvent.Type.CLICKED));
                                } catch (ActivityNotFoundException anf) {
                                    Vlog.w(LOG_TAG, "Cannot handle ad click because no web browser is installed");
                                } catch (Exception e) {
                                    Vlog.w(LOG_TAG, "Exception handling ad click: " + e.toString());
                                }
                                return true;
                            } else {
                                Vlog.v(LOG_TAG, "URL requested with no recent user interaction.  Will not open URL in web browser.");
                            }
                            return false;
                        }
                    });
                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                lastTapActionDownTime.set(System.currentTimeMillis());
                            }
                            // Returning false leaves the WebView to handle the touch as usual.
                            return false;
                        }
                    });
                    adView.addView(webView);
                } catch (Exception exception) {
                    Vlog.w(LOG_TAG, "Exception setting up WebView: " + exception.getMessage());
                    onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.UNKNOWN));
                    return null;
                }

                return null;
            }
        }.await(1000, null);

        // load web view data
        new UiTask<Void>("WebViewVastAdRenderer_load_loadDataWithBaseUrl") {

            @Override
            protected Void run() {
                try {
                    // If the WebView was never created, this throws and is only logged, because
                    // the setup task already reported the failure.
                    webView.loadDataWithBaseURL(BASE_URL, creative, "text/html", "utf-8", null);
                } catch (Exception exception) {
                    Vlog.w(LOG_TAG, "Exception calling WebView.loadDataWithBaseURL(): " + exception);
                }
                return null;
            }
        }.async();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void start() {
        try {
            // On timeout await returns false without throwing and the ad starts anyway; the catch
            // handles only interruption. The calling thread is blocked while it waits.
            isOmAdSessionCreatedLatch.await(3000, TimeUnit.MILLISECONDS); // proceed to start ad even if the OM ad session is not ready in time
        } catch (InterruptedException e) {
            Vlog.v(LOG_TAG, "Timed out waiting for OM ad session to be created.  Will proceed to start ad without OM.");
        }

        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A destroy, or a failed WebView creation, that happens before this runnable runs
                // makes it do nothing.
                if (isDestroyed.get() || webView == null) {
                    return;
                }

                // The WebView always gets the pixel size, even for an interstitial whose container
                // fills the parent, before Util.maximizeAdViewDimensions is applied.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth,
                        adHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                webView.setLayoutParams(layoutParams);
                Util.maximizeAdViewDimensions(activity, webView);

                Util.runJs(webView,"startAd();");
            }
        });
    }

    @Override
    public void pause() {
            // Sent with no state check, unlike resume().
            Util.runJs(webView, "pauseAd();");
    }

    @Override
    public void resume() {
        // Once the page has reported the end of the video, resumeAd() is no longer sent, so a
        // finished ad is not restarted.
        if (!hasVideoEnded.get()) {
            Util.runJs(webView,"resumeAd();");
        }
    }

    @Override
    public void dismiss() {
        // Reached from the app through the MRAID listener as well; it tells the page, reports
        // DISMISSED, then calls destroy().
        Util.runJs(webView,"dismissAd();");
        onEvent(new AdRendererEvent(AdRendererEvent.Type.DISMISSED));
        destroy();
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onVastAdLoaded() {
        // LOADED is reported at most once and never after destroyRenderer() has set isDestroyed.
        if (hasLoaded.getAndSet(true) || isDestroyed.get()) {
            return;
        }

        onEvent(new AdRendererEvent(AdRendererEvent.Type.LOADED));
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onVastAdFailedToLoad() {
        if (!hasFailedToLoad.getAndSet(true)) {
            onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.VAST_ERROR));
        }
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onVastAdStarted() {
        if (hasShown.getAndSet(true) || isDestroyed.get()) {
            return;
        }

        onEvent(new AdRendererEvent(AdRendererEvent.Type.RENDERED));

        // report video start shortly after the render event
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onEvent(new AdRendererEvent(AdRendererEvent.Type.VIDEO_STARTED));
            }
        }, 100);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onVastAdFailedToStart() {
        if (!hasFailedToShow.getAndSet(true)) {
            onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_RENDER, Reason.VAST_ERROR));
        }
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void didFinishVideo() {
        // The flag is set before the event so that a resume() triggered by the listener already
        // skips resumeAd().
        hasVideoEnded.set(true);
        onEvent(new AdRendererEvent(AdRendererEvent.Type.VIDEO_COMPLETED));
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onVastAdDismissed() {
        onEvent(new AdRendererEvent(AdRendererEvent.Type.DISMISSED));
        destroy();
    }

    @Override
    public void destroyRenderer() {
        // Set first so that a pending start() runnable and later onVastAdLoaded or onVastAdStarted
        // calls return early.
        isDestroyed.set(true);
        super.destroy();

        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        activityLifecycleCallbacks = null;

        MraidEventManager.removeListener(requestId, mraidEventListener);
        mraidEventListener = null;

        // defer view cleanup and ad destruction
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (adView != null) {
                    adView.removeAllViews();
                    adView = null;
                }
                destroyAd();
                activity = null;
            }
        }, 500);
    }

    @Override
    public void destroyAd() {
        // getAndSet makes the teardown run only once, whether destroyAd is called directly or from
        // the delayed runnable.
        if (!isAdDestroyed.getAndSet(true)) {
            if (isOmEnabled) {
                OmFacade.destroy(requestId);
            }
            if (webView != null) {
                // The WebView is detached first, then told to dismiss, and is cleaned up only 1000
                // ms later so the dismissAd() script can still run.
                if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup)webView.getParent()).removeView(webView);
                }
                Util.runJs(webView,"dismissAd();");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.cleanupWebView(webView);
                        webView = null;
                    }
                }, 1000);
            }
        }
    }

    private boolean hasRecentUserInteraction() {
        // True when the last ACTION_DOWN was under 1000 ms ago: with a tap at 10000 and a check at
        // 10800 the difference of 800 gives true, and at 11200 the difference of 1200 gives false.
        return System.currentTimeMillis() - lastTapActionDownTime.get() < 1000;
    }
}
