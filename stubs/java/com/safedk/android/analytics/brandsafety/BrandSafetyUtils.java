// Stand-in for SafeDK's brand-safety hooks: no-ops.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }

    public static void onWebViewPageStarted(String sdkPackage, WebView view, String url) {
    }

    public static void onWebViewReceivedError(String sdkPackage, WebView view, int errorCode, String description, String failingUrl) {
    }

    public static void onShouldOverrideUrlLoading(String sdkPackage, WebView view, WebResourceRequest request, boolean result) {
    }
}
