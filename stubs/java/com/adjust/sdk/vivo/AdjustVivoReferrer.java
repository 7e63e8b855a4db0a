// Replacement for the Adjust SDK (com.adjust.sdk; not served): the Vivo store referrer plug-in; it notes the read.
package com.adjust.sdk.vivo;

import android.content.Context;

import com.adjust.sdk.Adjust;

public class AdjustVivoReferrer {
    public static void readVivoReferrer(Context context) {
        Adjust.referrersRead.add("Vivo");
    }
}
