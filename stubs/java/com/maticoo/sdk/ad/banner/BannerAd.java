// Stand-in for the Maticoo ad SDK (an ad SDK, not rebuilt): a banner. A load answers on the main thread: ready
// with a 320x50 view for a placement id, failed with 20105 (no fill) without one. What the banner sends once
// shown (show, click, leave app) is driven by the caller through getAdListener().
package com.maticoo.sdk.ad.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

public class BannerAd {
    /** The banner created last, for the host's side to drive. */
    public static BannerAd latest;

    private final Context context;
    private final BannerAdOptions options;
    private BannerAdListener adListener;
    private Map<String, Object> localExtra;
    private boolean destroyed;

    public BannerAd(Context context, BannerAdOptions options) {
        this.context = context;
        this.options = options;
        latest = this;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    public BannerAdListener getAdListener() {
        return adListener;
    }

    public BannerAdOptions getOptions() {
        return options;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public void loadAd() {
        final MaticooIds ids = new MaticooIds(options.placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null || destroyed) {
                return;
            }
            if (options.placementId != null && !options.placementId.isEmpty()) {
                View view = new View(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(320, 50));
                adListener.onBannerAdReady(ids, view);
            } else {
                adListener.onBannerAdFailed(ids, new ComponentError(20105, "no fill"));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
