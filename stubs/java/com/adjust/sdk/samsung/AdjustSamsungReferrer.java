// Replacement for the Adjust SDK (com.adjust.sdk; not served): the Samsung store referrer plug-in; it notes the read.
package com.adjust.sdk.samsung;

import android.content.Context;

import com.adjust.sdk.Adjust;

public class AdjustSamsungReferrer {
    public static void readSamsungReferrer(Context context) {
        Adjust.referrersRead.add("Samsung");
    }
}
