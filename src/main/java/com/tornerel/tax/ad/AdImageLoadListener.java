/*
 * Relays an image load result for an AdHolder: it reports the elapsed time and outcome to the
 * holder's event tracker, then tells the holder's listener whether the ad loaded or failed,
 * depending on whether a bitmap arrived.
 */
package com.tornerel.tax.ad;

import android.graphics.Bitmap;

public class AdImageLoadListener implements ImageLoader.Callback {
    public final long startTimeMillis;
    public final AdHolder ad;

    public AdImageLoadListener(AdHolder ad, long startTimeMillis) {
        this.ad = ad;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void onResult(Bitmap bitmap, ErrorCode errorCode) {
        EventTracker tracker = ad.eventTracker;
        if (tracker != null) {
            // Elapsed time runs from the startTimeMillis given at construction. The code is
            // SUCCESS when a bitmap exists, but the message is read from errorCode in every case,
            // so the callback must always pass one.
            tracker.trackResult(2,
                    System.currentTimeMillis() - startTimeMillis,
                    1,
                    bitmap != null ? ErrorCode.SUCCESS.getCode() : errorCode.getCode(),
                    errorCode.getMessageCompatibility(true),
                    0L);
        }

        // A null bitmap counts as failure, whatever errorCode says.
        if (bitmap != null) {
            if (ad.listener != null) {
                ad.listener.onAdLoaded(true);
            }
        } else {
            if (ad.listener != null) {
                ad.listener.onAdLoadFailed(errorCode);
            }
        }
    }
}
