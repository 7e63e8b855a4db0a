// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): a full-screen interstitial for a slot id.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdInterstitial extends FiveAdFullScreen {
    public FiveAdInterstitial(Activity activity, String slotId) {
        super(activity, slotId);
    }
}
