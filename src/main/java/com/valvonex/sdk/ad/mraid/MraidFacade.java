/*
 * Bridges an ad page's MRAID JavaScript and the native ad host in both directions. Methods marked
 * @JavascriptInterface are called by the page. They either forward to the MraidAdRenderer or read
 * device state, and they return sizes and positions as JSON strings in density-independent units.
 * The public on* methods go the other way: each wraps a valvonex.sdk call in a guard and posts it
 * to the main thread for a WebView. The context, webView and renderer are shared state under one
 * lock, and a listener registered under the request id swaps the context as activities are pushed
 * and popped. Call init after construction; destroy clears everything on the main thread.
 */
package com.valvonex.sdk.ad.mraid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.safedk.android.utils.Logger;
import com.valvonex.sdk.MraidHelperActivity;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.model.MraidPosition;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.DeviceInfo;
import com.valvonex.sdk.util.LocationManager;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidFacade {

    private final static String LOG_TAG = "MraidFacade";

    /**
     * Monitor taken when reading or swapping context, webView and adRenderer in most bridge
     * methods; destroy clears those fields under it, so a locked reader sees them either all
     * present or all null.
     */
    private final Object lock = new Object();

    /**
     * The context in use right now, which is an activity pushed onto the stack or else the
     * construction context; context-dependent bridge methods return empty, zero or false results
     * when it is null.
     */
    private Context context;
    /**
     * The context given to the constructor, kept so that a pop can restore it.
     */
    private Context originalContext;
    private WebView webView;
    private MraidAdRenderer adRenderer;
    private final String requestId;

    /**
     * Scale between pixels and dips for every conversion below; it stays 1 only until the
     * constructor reads the display metrics.
     */
    private float displayDensity = 1f;

    /**
     * Registered under the request id so that activity stack events for this ad change which
     * context the bridge uses.
     */
    private MraidEventListener mraidEventListener = new MraidEventListener() {
        @Override
        public void onActivityStackPush(Activity activity) {
            synchronized(lock) {
                context = activity;
            }
        }

        @Override
        public void onActivityStackPop(Activity activity) {
            synchronized(lock) {
                // A pop always returns to the construction context, so after two pushes a single
                // pop goes straight back to the original rather than to the first pushed activity.
                context = originalContext;
            }
        }
    };

    public MraidFacade(Context context, String requestId, WebView webView, AdType expectedAdType, MraidAdRenderer adRenderer) {
        this.context = context;
        this.originalContext = context;
        this.webView = webView;
        this.adRenderer = adRenderer;
        this.requestId = requestId;

        displayDensity = context.getResources().getDisplayMetrics().density;

        // Registration ties this facade to the request id; destroy removes it under the same id.
        MraidEventManager.addListener(requestId, mraidEventListener);
    }

    /**
     * Sends the ad type's enum name and an object literal of RelativeLayout rule constants,
     * producing a call of the form init("<name>", {CENTER_IN_PARENT: n, ...}).
     */
    public void init(AdType expectedAdType) {
        // RelativeLayout placement rule values passed to the JS side
        String placements = String.format("{" +
                "CENTER_IN_PARENT: %d, " +
                "CENTER_HORIZONTAL: %d, " +
                "CENTER_VERTICAL: %d, " +
                "ALIGN_PARENT_LEFT: %d, " +
                "ALIGN_PARENT_TOP: %d, " +
                "ALIGN_PARENT_RIGHT: %d, " +
                "ALIGN_PARENT_BOTTOM: %d" +
                "}",
                RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.ALIGN_PARENT_BOTTOM);
        run(String.format("init(\"%s\", %s)", expectedAdType.name(), placements));
    }

    public void onAdCollapsed() {
        run("onAdCollapsed()");
    }

    public void onAdDismissed() {
        run("onAdDismissed()");
    }

    public void onAdExpanded() {
        onAdExpanded(webView);
    }

    /**
     * Lets a caller target a WebView other than the stored one, such as a separate view used while
     * expanded.
     */
    public void onAdExpanded(WebView webView) {
        run(webView, "onAdExpanded()");
    }

    /**
     * The message is inserted as given between double quotes inside the JavaScript call.
     */
    public void onAdFailedToExpand(String message) {
        run("onAdFailedToExpand(\"" + message + "\")");
    }

    public void onAdResized() {
        run("onAdResized()");
    }

    public void onAdSizeChangedDueToDeviceRotation() {
        run("onAdSizeChangedDueToDeviceRotation()");
    }

    /**
     * Exposure is reported in dips; at density 2, an area at 100,40 of size 640x100 px is sent as
     * onExposureUpdated(50, 20, 320, 50).
     */
    public void onExposureUpdated(int x, int y, int width, int height) {
        run(String.format("onExposureUpdated(%d, %d, %d, %d)", 
                pxToDip(x), 
                pxToDip(y), 
                pxToDip(width), 
                pxToDip(height)));
    }

    /**
     * String concatenation means a null volume is sent as onVolumeChanged(null).
     */
    public void onVolumeChanged(Float v) {
        run("onVolumeChanged(" + v + ")");
    }

    public void onHostReady(int x, int y, int width, int height) {
        onHostReady(webView, x, y, width, height);
    }

    public void onHostReady(WebView webView, int x, int y, int width, int height) {
        // Uses the same JSON shape and dip conversion as getCurrentPosition, so the page sees host
        // geometry in one unit.
        run(webView, String.format("onHostReady(%s)", formatPosition(x, y, width, height)));
    }


    private void run(String command) {
        run(webView, command);
    }

    /**
     * Posts to the main looper because WebView methods must run on its UI thread. The null check
     * happens when the post runs, so calls made after destroy has cleared webView do nothing.
     */
    private void run(final WebView runWebView, final String command) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (runWebView == null) {
                    return;
                }

                // For example, "onAdResized()" becomes "if (typeof valvonex.sdk !== 'undefined') {
                // valvonex.sdk.onAdResized(); }", so the command is skipped when the page has not
                // defined valvonex.sdk.
                String js = String.format("if (typeof valvonex.sdk !== 'undefined') { valvonex.sdk.%s; }", command);

                Util.runJs(runWebView, js);
            }
        });
    }

    /**
     * Bridge methods below are invoked by the WebView on a background thread rather than the main
     * thread, which is why several of them can block while waiting for UI work posted to the main
     * looper.
     */
    @JavascriptInterface
    public String getAdid() {
        return DeviceInfo.getAdid();
    }

    @JavascriptInterface
    public String getAppId() {
        synchronized(this.lock) {
            Context ctx = context;
            if (ctx == null) {
                return "";
            }

            return ctx.getPackageName();
        }
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        // Stays all zeros when the context or renderer is gone; otherwise the renderer's pixel
        // position is converted to dips.
        MraidPosition p = new MraidPosition(0, 0, 0, 0);
        synchronized(this.lock) {
            if (context != null && adRenderer != null) {
                p = adRenderer.getAdPosition();
            }
            return formatPosition(p.getX(), p.getY(), p.getWidth(), p.getHeight());
        }
    }

    @JavascriptInterface
    public void collapseExpandedAd() {
        synchronized(this.lock) {
            if (adRenderer != null) {
                adRenderer.collapseExpandedAd();
            }
        }
    }

    @JavascriptInterface
    public void collapseResizedAd() {
        synchronized(this.lock) {
            if (adRenderer != null) {
                adRenderer.collapseResizedAd();
            }
        }
    }

    @JavascriptInterface
    public String getCoppa() {
        // Returned as the text "true" or "false" rather than a boolean.
        if (Config.getCoppaApplies()) {
            return "true";
        }
        return "false";
    }

    @JavascriptInterface
    public String startActivity(String action, String data, String extras) {
        Vlog.v(LOG_TAG, "Staring activity with action=" + action + ", data=" + data + ", extras=" + extras);

        // Read without the lock, so a push or pop that happens while this method is waiting does
        // not change the context it uses.
        final Context ctx = context;
        if (ctx == null) {
            Vlog.i(LOG_TAG, "Cannot start activity because context is null");
            return null;
        }

        // The page may only ask to add a calendar event; no other intent or content is started or read for it.
        if (!Intent.ACTION_INSERT.equals(action) || !CalendarContract.Events.CONTENT_URI.equals(Uri.parse(data))) {
            Vlog.i(LOG_TAG, "Cannot start activity other than a calendar event insert");
            return null;
        }

        try {
            // Get the last id in the content provider so that we can find out if any records have been added or updated later.
            Cursor cursor = ctx.getContentResolver().query(Uri.parse(data), null, null, null, null);
            Long initialId = null;
            if (cursor != null && cursor.moveToLast()) {
                // With no rows the id stays null, so any row found afterwards counts as new.
                initialId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            }
            if (cursor != null) {
                cursor.close();
            }

            // Launch the intent through the helper activity and wait until it finishes.
            Intent intent = new Intent(ctx, MraidHelperActivity.class);

            // The helper activity receives the request id, action, data and extras and performs
            // the insert itself; this method only launches it and waits.
            intent.putExtra("requestId", requestId);
            intent.putExtra("action", action);
            intent.putExtra("data", data);
            intent.putExtra("extras", extras);

            safedkStartActivity(ctx, intent);

            // The AtomicBoolean serves both as the flag and as the monitor. Because the flag is
            // checked in a loop, a finish signalled before wait() is reached, or a spurious
            // wakeup, cannot leave the thread stuck.
            final AtomicBoolean activityFinished = new AtomicBoolean(false);

            MraidEventListener finishedListener = new MraidEventListener() {
                @Override
                public void onHelperActivityFinished() {
                    synchronized (activityFinished) {
                        activityFinished.set(true);
                        activityFinished.notifyAll();
                    }
                }
            };
            MraidEventManager.addListener(requestId, finishedListener);

            synchronized (activityFinished) {
                while (!activityFinished.get()) {
                    try {
                        activityFinished.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is only logged and the loop keeps waiting, so the method
                        // returns only after the helper activity has finished.
                        e.printStackTrace();
                    }
                }
            }
            // Removed so that a later finish event for the same request does not reach a stale
            // listener.
            MraidEventManager.removeListener(requestId, finishedListener);

            // Return the id of the last record if it differs from the one found before launching.
            cursor = ctx.getContentResolver().query(Uri.parse(data), null, null, null, null);
            Long foundId = null;
            if (cursor != null && cursor.moveToLast()) {
                foundId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            }
            if (cursor != null) {
                cursor.close();
            }

            // Any unchanged id, or an empty table afterwards, gives null.
            if (foundId != null && !foundId.equals(initialId)) {
                return foundId.toString();
            }

        } catch (Exception e) {
            // Any failure along the way, including a query error or a missing _ID column, is
            // logged and the method returns null.
            Vlog.w(LOG_TAG, "Exception starting activity: " + e.toString());
            e.printStackTrace();
        }

        return null;
    }

    @JavascriptInterface
    public boolean updateContentResolver(String uri, String where, String contentValues) {
        Vlog.v(LOG_TAG, "Updating content resolver with uri=" + uri + ", where=" + where + ", contentValues=" + contentValues);
        try {
            ContentValues cv = new ContentValues();
            JSONObject json = new JSONObject(contentValues);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject o = json.optJSONObject(key);
                if (o != null) {
                    if ("Boolean".equals(o.opt("type"))) {
                        cv.put(key, o.optBoolean("value"));
                    } else if ("Integer".equals(o.opt("type"))) {
                        cv.put(key, o.optInt("value"));
                    } else if ("Long".equals(o.opt("type"))) {
                        cv.put(key, o.optLong("value"));
                    } else if ("Float".equals(o.opt("type")) || "Double".equals(o.opt("type"))) {
                        // Float and Double are both stored as double.
                        cv.put(key, o.optDouble("value"));
                    } else if ("String".equals(o.opt("type"))) {
                        cv.put(key, o.optString("value"));
                    } else {
                        cv.put(key, o.opt("value") != null ? o.opt("value").toString() : null);
                    }
                }
            }

            // Only one calendar event, named by the id that startActivity returned, may be changed.
            Uri eventUri = Uri.parse(uri);
            // The URI is rebuilt from the events base plus its parsed trailing id, and it must
            // equal the given URI exactly. A URI ending in events/42 passes, while any other path
            // fails; a non-numeric last segment throws and ends in false through the catch.
            if (!ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, ContentUris.parseId(eventUri)).equals(eventUri)) {
                Vlog.i(LOG_TAG, "Cannot update content other than a calendar event");
                return false;
            }

            Context ctx = context;
            if (ctx != null) {
                Context appCtx = ctx.getApplicationContext();
                // Uses the application context; the where clause comes from the page and has no
                // selection arguments.
                appCtx.getContentResolver().update(eventUri, cv, where, null);
                // True means the update call was made, whatever number of rows it changed.
                return true;
            }

        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }

        return false;
    }

    @JavascriptInterface
    public void dismissAd() {
        synchronized(this.lock) {
            if (adRenderer != null) {
                adRenderer.dismissAd();
            }
        }
    }

    @JavascriptInterface
    public void dismissExpandedAd() {
        synchronized(this.lock) {
            if (adRenderer != null) {
                adRenderer.dismissExpandedAd();
            }
        }
    }

    @JavascriptInterface
    public void expandAd(String url, int width, int height, boolean hideSkipButton, boolean modal, String orientation) {
        synchronized(this.lock) {
            if (adRenderer != null) {
                // Only the width and height are converted from dips to pixels; the url, flags and
                // orientation string pass through unchanged.
                adRenderer.expandAd(url, dipToPx(width), dipToPx(height), hideSkipButton, modal, orientation);
            }
        }
    }

    @JavascriptInterface
    public void failAd() {
        synchronized(this.lock) {
            if (adRenderer != null) {
                adRenderer.failAd();
            }
        }
    }

    @JavascriptInterface
    public boolean getLimitAdTracking() {
        return DeviceInfo.getIsLimitAdTrackingEnabled();
    }

    @JavascriptInterface
    public String getLocation() {
        // Get the last location.
        Location lastLocation = null;
        // Only the context lookup holds the lock; formatting happens after it is released.
        synchronized(lock) {
            final Context ctx = context;
            if (ctx != null) {
                lastLocation = LocationManager.getLastLocation(ctx);
            }
        }

        if (lastLocation != null) {
            // Return the location in a json object format that corresponds to what the JS code expects.
            return String.format(Locale.US, "{\"lat\":%f,\"lon\":%f,\"accuracy\":%f,\"time\":%d}",
                lastLocation.getLatitude(),
                lastLocation.getLongitude(),
                lastLocation.getAccuracy(),
                lastLocation.getTime());
        } else {
            Vlog.v(LOG_TAG, "Cannot get location because it has not been retrieved");
        }

        return null;
    }

    @JavascriptInterface
    public boolean hasRecentUserInteraction() {
        synchronized(this.lock) {
            if (adRenderer != null) {
                // False when the renderer has been cleared by destroy.
                return adRenderer.hasRecentUserInteraction();
            }
            return false;
        }
    }

    @JavascriptInterface
    public void openUrl(String url) {
        synchronized(this.lock) {
            if (adRenderer != null) {
                adRenderer.openUrl(url);
            }
        }
    }

    @JavascriptInterface
    public void setOrientationRules(boolean allowOrientationChanges, String forcedOrientation) {
        synchronized(this.lock) {
            if (adRenderer != null) {
                adRenderer.setOrientationRules(allowOrientationChanges, forcedOrientation);
            }
        }
    }

    @JavascriptInterface
    public void resizeAd(int width, int height, int offsetX, int offsetY, int customClosePosition, int allowOffScreen) {
        synchronized(this.lock) {
            if (adRenderer != null) {
                // The page passes size before offsets, but the renderer receives the two offsets
                // first, then width and height, all converted to pixels; the close position and
                // off-screen flag pass unchanged.
                adRenderer.resizeAd(dipToPx(offsetX), dipToPx(offsetY), dipToPx(width), dipToPx(height), customClosePosition, allowOffScreen);
            }
        }
    }

    @JavascriptInterface
    public String getScreenSize() {
        synchronized(this.lock) {
            Context ctx = context;
            if (ctx == null) {
                return formatSize(0, 0);
            }

            // Pixels are converted to dips; for example, 1080x1920 at density 3 is reported as
            // {"width": 360, "height": 640}.
            return formatSize(Util.getScreenWidthPx(ctx), Util.getScreenHeightPx(ctx));
        }
    }

    @JavascriptInterface
    public String getMaxSize() {
        synchronized(this.lock) {
            Context ctx = context;
            if (ctx == null) {
                return formatSize(0, 0);
            }

            // The maximum size is the current size of the activity's content view, which reads 0x0
            // both when there is none and before that view has been laid out.
            ViewGroup content = Util.getActivityContent(ctx);
            if (content == null) {
                return formatSize(0, 0);
            }

            return formatSize(content.getWidth(), content.getHeight());
        }
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return "2.1.4";
    }

    @JavascriptInterface
    public boolean isAutoRotateEnabled() {
        synchronized(this.lock) {
            Context ctx = context;
            if (ctx == null) {
                return false;
            }

            // The system setting is 1 when auto-rotate is on; a missing setting defaults to 0,
            // which gives false.
            return android.provider.Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        }
    }

    @JavascriptInterface
    public boolean requestUserPermission(final String title, final String message) {
        final AtomicBoolean hasResponse = new AtomicBoolean(false);
        final AtomicBoolean response = new AtomicBoolean(false);

        final Context ctx = context;
        if (ctx == null) {
            return false;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int in) {
                            // Each outcome sets both flags while holding the same monitor the
                            // waiter uses, then wakes it.
                            synchronized(hasResponse) {
                                hasResponse.set(true);
                                response.set(true);
                                hasResponse.notifyAll();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int in) {
                            synchronized(hasResponse) {
                                hasResponse.set(true);
                                response.set(false);
                                hasResponse.notifyAll();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            synchronized(hasResponse) {
                                hasResponse.set(true);
                                response.set(false);
                                hasResponse.notifyAll();
                            }
                        }
                    })
                    .show();
                }
        });

        synchronized(hasResponse) {
            // The loop catches a response that arrives before wait() is called; interrupts are
            // logged and waiting continues.
            while(!hasResponse.get()) {
                try {
                    hasResponse.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return response.get();
        }
    }

    @JavascriptInterface
    public boolean storePicture(String imageUrl) {
        final Context ctx = context;
        if (ctx == null) {
            return false;
        }

        try {
            Bitmap b = null;
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                    b = BitmapFactory.decodeStream(in);
                }
            } else if (imageUrl.contains("file://")) {
                b = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.fromFile(sharedFile(imageUrl.replace("file://", ""))));
            } else {
                b = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.fromFile(sharedFile(imageUrl)));
            }
            MediaStore.Images.Media.insertImage(ctx.getContentResolver(), b, "", "");
            return true;
        } catch (Exception e) {
            Vlog.i(LOG_TAG, "Unable to save image to gallery: " + e.toString());
        }

        return false;
    }

    /** The file at the path, which must lie in shared storage: the app's own files are not the ad's to copy. */
    private static File sharedFile(String path) throws IOException {
        // Canonicalising first resolves '..' segments and symbolic links, so the prefix test
        // judges where the path really points.
        File file = new File(path).getCanonicalFile();
        // The appended separator makes "/sdcard2/x" fail when the root is "/sdcard", and it also
        // rejects the storage root itself.
        if (!file.getPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
            throw new IOException("Picture is not in shared storage: " + path);
        }
        return file;
    }

    @JavascriptInterface
    public boolean supports(String feature) {
        Context ctx = this.context;
        switch(feature) {
            case "tel":
                if (ctx == null) {
                    return false; 
                }
                return DeviceInfo.supportsCallPhone(ctx);
            case "sms":
                if (ctx == null) {
                    return false;
                }
                return DeviceInfo.supportsSendSms(ctx);
            case "storePicture":
                if (ctx == null) {
                    return false;
                }
                return DeviceInfo.supportsWriteExternalStorage(ctx);
            case "calendar":
                if (ctx == null) {
                    return false;
                }
                return DeviceInfo.supportsReadAndWriteCalendar(ctx);
            case "inlineVideo":
                return true;
  
        }
        return false;
    }

    public void setWebView(WebView webView) {
        synchronized(lock) {
            // The run(String) path reads this field when a command is posted, so a swap here
            // affects only later commands.
            this.webView = webView;
        }
    }

    public void destroy() {
        // Done on the main thread, after any JS calls already posted there.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(lock) {
                    // Clearing the listener and fields inside one locked block means bridge calls
                    // made afterwards find null references and take their empty paths.
                    MraidEventManager.removeListener(requestId, mraidEventListener);
                    mraidEventListener = null;
                    context = null;
                    originalContext = null;
                    webView = null;
                    adRenderer = null;
                }
            }
        });
    }


    private int pxToDip(int px) {
        // Integer pixels are divided by the float density and rounded to the nearest integer; for
        // example, 301 px at density 2 gives 150.5, which rounds to 151.
        return Math.round(px / displayDensity);
    }

    private int dipToPx(int dip) {
        // For example, 50 dips at density 2.625 gives 131.25, which rounds to 131 px.
        return Math.round(dip * displayDensity);
    }

    private String formatPosition(int x, int y, int width, int height){
        // All four values are converted to dips and emitted as a JSON object, matching what the
        // page expects from getCurrentPosition and onHostReady.
        return String.format("{\"x\": %d, \"y\": %d, \"width\": %d, \"height\": %d}", 
                pxToDip(x),
                pxToDip(y),
                pxToDip(width),
                pxToDip(height));
    }

    private String formatSize(int width, int height){
        // Same conversion for width and height only, used by the screen and maximum size queries.
        return String.format("{\"width\": %d, \"height\": %d}", 
                pxToDip(width),
                pxToDip(height));
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
