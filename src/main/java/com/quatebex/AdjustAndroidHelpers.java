/*
 * Starts Adjust's referrer reading for the Samsung, Vivo and Xiaomi stores, one call per store in
 * that order, each given the same Activity. It logs and triggers the reads but returns nothing.
 */
package com.quatebex;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.samsung.AdjustSamsungReferrer;
import com.adjust.sdk.vivo.AdjustVivoReferrer;
import com.adjust.sdk.xiaomi.AdjustXiaomiReferrer;

public class AdjustAndroidHelpers {
    public static void EnableAdjustReferrerForStores(Activity mainActivity) {
        Log.i("AdjustAndroidHelpers", "Enable Adjust Referrer for Store: Samsung, Xiaomi, Vivo");
        AdjustSamsungReferrer.readSamsungReferrer(mainActivity);
        AdjustVivoReferrer.readVivoReferrer(mainActivity);
        AdjustXiaomiReferrer.readXiaomiReferrer(mainActivity);
    }

}
