// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): a full-screen rewarded video for a slot id.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward extends FiveAdFullScreen {
    public FiveAdVideoReward(Activity activity, String slotId) {
        super(activity, slotId);
    }
}
