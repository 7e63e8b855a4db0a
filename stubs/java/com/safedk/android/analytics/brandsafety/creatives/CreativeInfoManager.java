// Stand-in for SafeDK's creative hooks: no-ops; the response passes through unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class CreativeInfoManager {
    public static void onResourceLoaded(String sdkPackage, WebView view, String url) {
    }

    public static WebResourceResponse onWebViewResponseWithHeaders(String sdkPackage, WebView view, WebResourceRequest request, WebResourceResponse response) {
        return response;
    }
}
