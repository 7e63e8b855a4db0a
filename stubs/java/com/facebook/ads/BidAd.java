// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): what its ads share. A load with a bid answers on the
// main thread: loaded for a bid payload, else a no-fill error. What the ad sends once shown (impression, click,
// completion, dismissal) the caller drives through getAdListener().
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class BidAd<L extends AdListener> implements Ad {
    private L adListener;
    private boolean loaded;
    private boolean destroyed;

    BidAd(String placementId) {
    }

    void load(L listener, String bid) {
        this.adListener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            loaded = bid != null && !bid.isEmpty();
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public L getAdListener() {
        return adListener;
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    boolean consume() {
        boolean wasLoaded = isAdLoaded();
        loaded = false;
        return wasLoaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
