// Replacement for the Adjust SDK (com.adjust.sdk; not served): the Xiaomi store referrer plug-in; it notes the read.
package com.adjust.sdk.xiaomi;

import android.content.Context;

import com.adjust.sdk.Adjust;

public class AdjustXiaomiReferrer {
    public static void readXiaomiReferrer(Context context) {
        Adjust.referrersRead.add("Xiaomi");
    }
}
