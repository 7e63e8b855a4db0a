/*
 * Initializes the FiveAd SDK once for the mediation layer and reports the outcome through
 * NetworkInitializationListener. It reads app_id and is_test from the mediation AdData, rejects an
 * empty app_id or an is_test other than true/false with code 1002, and maps any thrown Throwable
 * to code 1000. It also owns the debug flag: the interstitial and rewarded video classes log
 * through its two-argument printDebugMessageIfEnabled, so setAdapterDebug controls their output as
 * well.
 */
package com.ironsource.adapters.custom.lineadsnetwork;

import android.content.Context;
import android.util.Log;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.Locale;

public class LineAdsNetworkCustomAdapter extends BaseAdapter {
    private static final String TAG = LineAdsNetworkCustomAdapter.class.getName();

    /**
     * Stays false until setAdapterDebug is called, so nothing is logged before then.
     */
    private boolean adapterDebug = false;

    private void printDebugMessageIfEnabled(String message) {
        printDebugMessageIfEnabled(TAG, message);
    }

    @Override
    public String getAdapterVersion() {
        printDebugMessageIfEnabled("getAdapterVersion");
        return "1.0.1";
    }

    @Override
    public String getNetworkSDKVersion() {
        printDebugMessageIfEnabled("getNetworkSDKVersion");
        return FiveAd.getSdkSemanticVersion();
    }

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener listener) {
        printDebugMessageIfEnabled("init");
        try {
            if (FiveAd.isInitialized()) {
                // Note we do not change FiveAdConfig here and simply report success.
                if (listener != null) {
                    listener.onInitSuccess();
                }
                return;
            }
            // In the init request we expect to receive the information from the mediation configuration.
            String line_app_id = adData.getString("app_id");
            // An empty app_id stops init before any SDK call, so FiveAd stays uninitialized and a
            // later init retries.
            if (line_app_id.isEmpty()) {
                printDebugMessageIfEnabled("LineAdsNetwork Adapter initialization failed, parameter app_id is mandatory parameter.");
                if (listener != null) {
                    listener.onInitFailed(1002, "parameter app_id is mandatory parameter.");
                }
                return;
            }

            // Locale.ROOT keeps case folding locale-independent, so "TRUE" becomes "true" and
            // passes, while "yes" or "1" fails with 1002.
            String test = adData.getString("is_test").toLowerCase(Locale.ROOT);
            if (!(test.equals("true") || test.equals("false"))) {
                printDebugMessageIfEnabled("LineAdsNetwork Adapter initialization failed, parameter is_test should be either 'true' or 'false'.");
                if (listener != null) {
                    listener.onInitFailed(1002, "parameter is_test should be either 'true' or 'false'.");
                }
                return;
            }
            // Safe to parse here because the value is already known to be exactly "true" or
            // "false".
            boolean is_test = Boolean.parseBoolean(test);
            printDebugMessageIfEnabled("app_id: " + line_app_id + ", is_test: " + is_test);

            // Initialize the FiveAd SDK if not initialized.
            FiveAdConfig fiveAdConfig = new FiveAdConfig(line_app_id);
            fiveAdConfig.isTest = is_test;
            FiveAd.initialize(context, fiveAdConfig);
            if (listener != null) {
                listener.onInitSuccess();
            }
        } catch (Throwable ex) {
            String message = ex.getMessage();
            printDebugMessageIfEnabled((message == null) ? "FiveAd.initialize failed with Exception." : message);
            if (listener != null) {
                listener.onInitFailed(1000, ex.getMessage());
            }
        }
    }

    /**
     * Public so the ad unit classes can log under their own TAG while sharing this adapter's flag.
     */
    public void printDebugMessageIfEnabled(String tag, String message) {
        if (adapterDebug) {
            Log.d(tag, message);
        }
    }

    @Override
    public void setAdapterDebug(boolean enabled) {
        super.setAdapterDebug(enabled);
        this.adapterDebug = enabled;
    }
}
