// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.api; an ad SDK, not rebuilt): what its ads share. A load answers on the main
// thread: loaded for an ad unit id, failed with NO_FILL without one. What an ad sends once shown (shown, clicked,
// closed, video start and completion, reward) is driven by the caller through getListener().
package com.tornerel.tax.api;

import android.os.Handler;
import android.os.Looper;

public abstract class TorneRelAd<L> {
    private String channel;
    private String adUnitId;
    private L listener;
    private boolean loaded;
    private boolean shown;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public L getListener() {
        return listener;
    }

    public boolean isShown() {
        return shown;
    }

    void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (loaded) {
                onLoaded(listener);
            } else {
                onFailedToLoad(listener, new TorneRelAdError(TorneRelAdError.NO_FILL, "No fill"));
            }
        });
    }

    void showLoaded() {
        shown = loaded;
        loaded = false;
    }

    abstract void onLoaded(L listener);

    abstract void onFailedToLoad(L listener, TorneRelAdError error);
}
