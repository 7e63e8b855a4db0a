// Stand-in for the ironSource SDK (com.ironsource.mediationsdk; an ad mediation host, not rebuilt): the banner view that createBanner returns.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;
    String placement;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public ISBannerSize getSize() {
        return size;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void removeBannerListener() {
        bannerListener = null;
    }

    public String getPlacementName() {
        return placement;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
