/*
 * Reports the active network's transport, the mobile operator's name and the device maker and
 * model as plain strings. Each call reads the system services afresh and keeps no state between
 * calls.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The connection and device facts an audio ad request carries.
 */
class NetworkUtils {

    /** "wifi", "cellular", "ethernet", "other" for another transport, or "none" without a connection. */
    public String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no capabilities for the active network both end in
        // "none".
        NetworkCapabilities capabilities = connectivityManager == null ? null
                : connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (capabilities == null) {
            return "none";
        }
        // The checks run in a fixed order, so a network that reports both Wi-Fi and cellular
        // transports counts as "wifi".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }

    /** The mobile network operator's name, or "" without one. */
    public String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public String getDeviceModel() {
        // The maker and the model are joined by one space, with no check for a model name that
        // already begins with the maker's name.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
