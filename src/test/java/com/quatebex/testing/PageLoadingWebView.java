package com.quatebex.testing;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric runs no page: this WebView shadow does the WebView's part of a page load and no more, telling the
 * page's client that the page finished loading, as a WebView does once it has loaded the data.
 */
@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        finish(baseUrl);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        finish(url);
    }

    private void finish(final String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageFinished(webView, url);
            }
        });
    }
}
