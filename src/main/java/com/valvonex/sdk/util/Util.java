/*
 * Static helpers shared across the SDK: random alphanumeric strings, platform and cleartext-policy
 * checks, pixel and layout math from display metrics, main-thread scheduling of WebView scripts
 * and of awaited tasks, WebView teardown, and asset reading. Apart from the shared random source,
 * no method keeps state.
 */
package com.valvonex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valvonex.sdk.model.Platform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class Util {
    private static final String LOG_TAG = "Util";
    /**
     * The 62 symbols that random strings are drawn from.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Each character is picked uniformly from ALPHANUMERIC by SecureRandom. A length of 0 gives
     * "", and a negative length makes the StringBuilder constructor throw.
     */
    public static String getRandomAlphanumericString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /**
     * Reflects the app's network security policy for plain HTTP.
     */
    public static boolean isCleartextTrafficPermitted() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    /** Base64 of the UTF-8 text, so the data travels as one opaque form value. */
    public static String obfuscateUserEngagementData(String data) {
        // Null stays null, and NO_WRAP keeps the output on one line; for example "ab" encodes to
        // "YWI=".
        return data == null ? null : Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static Platform getPlatform() {
        try {
            // Loading succeeds only when the Unity player class is present in the app.
            Class.forName("com.unity3d.player.UnityPlayer");
            return Platform.UNITY;
        } catch (ClassNotFoundException e) {
            return Platform.NATIVE;
        }
    }

    public static int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel: 50 dip at density 2.75 is 137.5, which becomes 138.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** @return the activity's content view, or null when the context is no activity */
    public static ViewGroup getActivityContent(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(android.R.id.content);
        }
        return null;
    }

    /** @return the view's bounds relative to the parent, in px */
    public static Rect getOffsets(ViewGroup parent, View view) {
        int[] parentLocation = new int[2];
        int[] viewLocation = new int[2];
        // Both positions are in window coordinates, so subtracting them gives the offset. A parent
        // at (0,100) and a 300x50 view at (20,150) give Rect(20,50,320,100).
        parent.getLocationInWindow(parentLocation);
        view.getLocationInWindow(viewLocation);
        int left = viewLocation[0] - parentLocation[0];
        int top = viewLocation[1] - parentLocation[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /** Gives the ad view the whole screen of the activity. */
    public static void maximizeAdViewDimensions(Activity activity, View adView) {
        // Existing params are reused, so their layout-specific subclass survives and only width
        // and height change.
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(0, 0);
        }
        layoutParams.width = getScreenWidthPx(activity);
        layoutParams.height = getScreenHeightPx(activity);
        // Setting the params again is what makes the view lay itself out with the new size.
        adView.setLayoutParams(layoutParams);
    }

    /** Evaluates the script in the web view on the main thread. */
    public static void runJs(WebView webView, String js) {
        runJs(webView, js, 0);
    }

    /**
     * A null view or script is ignored. The call is always posted, even from the main thread, so a
     * delay of 0 still runs after the current message. WebView has to be used on the main thread.
     */
    public static void runJs(final WebView webView, final String js, long delayMillis) {
        if (webView == null || js == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.evaluateJavascript(js, null);
                } catch (Exception e) {
                    Vlog.w(LOG_TAG, "Exception running JS: " + e);
                }
            }
        }, delayMillis);
    }

    public static void cleanupWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Detaches the view before destroying it, so no layout keeps a reference to a destroyed
        // WebView.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    /** @return the asset's text, or null when it cannot be read */
    public static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Collects every chunk before decoding, so a multi-byte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Vlog.w(LOG_TAG, "Cannot read asset " + path + ": " + e);
            return null;
        }
    }

    public static boolean objectEquals(Object a, Object b) {
        // Two nulls are equal; a null and a non-null are not.
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Runs the task on the main thread: inline when called there, else posted and waited for.
     *
     * @return the task's result, or the default value on timeout or failure
     */
    public static <T> T runOnUiThread(FutureTask<T> futureTask, long timeoutMillis, T defaultValue) {
        // On the main thread the task runs inline; posting it and then blocking would wait on a
        // looper that cannot run it until the wait ends.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            futureTask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(futureTask);
        }
        try {
            // A timeout, an exception thrown by the task, or an interrupt returns defaultValue.
            // After a timeout the posted task may still run later.
            return futureTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Vlog.w(LOG_TAG, "Exception running task on UI thread: " + e);
            return defaultValue;
        }
    }
}
