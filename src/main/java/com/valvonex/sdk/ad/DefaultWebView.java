/*
 * Builds the WebView used for ad content. It fills and centers in a RelativeLayout parent, runs
 * JavaScript with DOM storage, and plays media without a user gesture. It blocks mixed content and
 * cross-access from file URLs. It draws transparently on a hardware layer, with no scroll bars,
 * and turns on remote debugging when the log level is 1 or higher.
 */
package com.valvonex.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valvonex.sdk.util.Config;

/**
 * Creates a WebView with default settings used in SDK
 */
public class DefaultWebView extends WebView {
    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static DefaultWebView create(Context context) throws Exception {
        return new DefaultWebView(context);
    }

    private DefaultWebView(Context context) {
        super(context);

        RelativeLayout.LayoutParams webViewLayoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(webViewLayoutParams);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Together with clearCache(true) at the end of the constructor, LOAD_NO_CACHE makes each
        // load come from the network rather than from a stored copy.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);

        setBackgroundColor(Color.TRANSPARENT);

        // Enable Remote Debugging
        setWebContentsDebuggingEnabled(Config.getLogLevel() >= 1);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        clearCache(true);
    }
}
