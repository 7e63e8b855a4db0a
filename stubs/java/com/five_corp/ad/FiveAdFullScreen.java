// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): what its full-screen ads share. A load answers on
// the main thread, loaded for a slot id and failed with NO_AD without one; show() shows a loaded ad. What the
// ad sends while shown (impression, start, click, view-through, close) is driven by the caller through
// getViewEventListener().
package com.five_corp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FiveAdFullScreen implements FiveAdInterface {
    /** The ad created last, for the host's side to drive. */
    public static FiveAdFullScreen latest;

    private final String slotId;
    private FiveAdState state = FiveAdState.NOT_LOADED;
    private FiveAdLoadListener loadListener;
    private FiveAdViewEventListener viewEventListener;

    FiveAdFullScreen(Activity activity, String slotId) {
        this.slotId = slotId;
        latest = this;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public FiveAdState getState() {
        return state;
    }

    public void setLoadListener(FiveAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setViewEventListener(FiveAdViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    public FiveAdViewEventListener getViewEventListener() {
        return viewEventListener;
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotId != null && !slotId.isEmpty()) {
                state = FiveAdState.LOADED;
                loadListener.onFiveAdLoad(this);
            } else {
                state = FiveAdState.ERROR;
                loadListener.onFiveAdLoadError(this, FiveAdErrorCode.NO_AD);
            }
        });
    }

    public boolean show() {
        if (state != FiveAdState.LOADED) {
            return false;
        }
        state = FiveAdState.SHOWING;
        return true;
    }
}
