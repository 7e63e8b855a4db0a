/*
 * Runs one tick of a repeating check for an H5 ad activity. While the activity is active, a tick
 * either counts toward the bid response's valid number or, when the activity is paused, simply
 * re-posts itself. An inactive activity ends the cycle.
 */
package com.tornerel.tax.ad;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TornerelH5Activity;

public class H5ValidCheckTask implements Runnable {
    public final TornerelH5Activity activity;

    public H5ValidCheckTask(TornerelH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.active) {
            if (!activity.paused) {
                activity.validCount++;
                LogUtil.v("TaurusxH5Activity", "valid number  = " + AdUiUtil.getValidNumber(activity.bidResponse));
                // With a valid number of 3, the third unpaused tick calls onValidCountReached, and
                // the first two ticks re-post.
                if (activity.validCount >= AdUiUtil.getValidNumber(activity.bidResponse)) {
                    TornerelH5Activity.onValidCountReached(activity);
                } else {
                    TornerelH5Activity.postValidCheck(activity);
                }
            } else {
                TornerelH5Activity.postValidCheck(activity);
            }
        }
    }
}
