/*
 * Starts the IronSource SDK at most once and records when it has finished starting. The two static
 * flags are shared by every caller. sdkInitAttempted blocks repeat initialization, and
 * sdkInitCompleted is set only by IronSource's completion callback and is read by the banner event
 * before each load.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InitializationListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class IronSourceCustomEvent {

    private static final String LOG_TAG = "IronSourceCustomEvent";

    private static AtomicBoolean sdkInitAttempted = new AtomicBoolean(false);
    private static AtomicBoolean sdkInitCompleted = new AtomicBoolean(false);

    public static String getVersion() {
        return "7.2.1.1";
    }

    protected static void initSdk(Context context, List<String> dataList) {

        // dataList is dereferenced here, before the try, so a null list throws
        // NullPointerException to the caller instead of being logged.
        Log.v(LOG_TAG, "initSdk() called with dataList=" + dataList.toString());

        try {
            if (dataList.size() < 1) {
                Log.i(LOG_TAG, "No IronSource custom event data found.  Skipping IronSource init.");
                return;
            }

            if (!(context instanceof Activity)) {
                Log.i(LOG_TAG, "Cannot init IronSource SDK because context is not of type Activity");
                return;
            }

            // The flag is set once the checks above pass, so a call without data or an Activity
            // leaves the single attempt for a later call; one that then throws still uses it up.
            if (sdkInitAttempted.getAndSet(true)) {
                Log.d(LOG_TAG, "IronSource SDK initialization attempted.  Will not init again.");
                return;
            }

            Log.v(LOG_TAG, "Initializing IronSource SDK");

            // The interstitial listener is installed before init, on the one call that passes the
            // checks above.
            IronSourceCustomEventInterstitial.setEventListener();

            // Only the first entry is read, as a JSON object. A missing appId gives an empty
            // string from optString, which is still passed to init.
            JSONObject jsonObject = new JSONObject(dataList.get(0));
            String userId = IronSource.getAdvertiserId(context);
            String appId = jsonObject.optString("appId");

            IronSource.setUserId(userId);
            // sdkInitCompleted becomes true only when IronSource calls this listener, so banner
            // loads checked before then fail.
            IronSource.init((Activity)context, appId, new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    sdkInitCompleted.set(true);
                }
            });

        } catch (Exception ex) {
            Log.w(LOG_TAG, "Exception initializing IronSource SDK: " + ex.toString());
        }
    }

    protected static boolean getSdkInitCompleted() {
        return sdkInitCompleted.get();
    }
}
