/*
 * Loads one TorneRel banner per loadAd call and hands its view to ironSource. Each load reads the
 * placement id from the configuration and tags the ad with the channel when the SDK exposes
 * setChannel. It then maps the requested size, turns off auto refresh and attaches a listener that
 * forwards load, show, click and failure events. The listener belongs to a single banner, so its
 * click flag starts fresh on each load.
 */
package com.ironsource.adapters.custom.tornerel;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.tornerel.tax.api.OnTorneRelBannerListener;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelBannerAds;
import com.tornerel.tax.core.AdSize;

import java.util.Map;

/**
 * Banner ad unit that builds a new TorneRel banner on every loadAd call. Nothing is kept in fields
 * between loads, so destroyAd has nothing to release.
 */
public class TorneRelCustomBanner extends BaseBanner<TorneRelCustomAdapter> {

    public TorneRelCustomBanner(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, ISBannerSize isBannerSize, BannerAdListener listener) {
        if (adData != null) {
            // Get config
            Map<String, Object> config = adData.getConfiguration();
            String placementId = config.get("placementId").toString();

            final TorneRelBannerAds torneRelBannerAds = new TorneRelBannerAds(activity);

            // setChannel is looked up at runtime, so the adapter still works with SDK builds that
            // lack the method; on those builds this step is skipped.
            if (TorneRelReflectionUtils.hasApi(torneRelBannerAds, "setChannel", String.class)) {
                TorneRelReflectionUtils.invoke(torneRelBannerAds,
                        "setChannel",
                        new Class[] { String.class },
                        TorneRelConstants.CHANNEL);
            }
            torneRelBannerAds.setAdUnitId(placementId);

            // Set AdSize
            if (isBannerSize.getWidth() == ISBannerSize.BANNER.getWidth()) {
                torneRelBannerAds.setAdSize(AdSize.Banner_320_50);
            } else {
                torneRelBannerAds.setAdSize(AdSize.Banner_300_250);
            }

            // With auto refresh off, each banner shows a single ad, and a new ad needs a new
            // loadAd call.
            torneRelBannerAds.setAutoRefresh(false);

            torneRelBannerAds.setListener(new OnTorneRelBannerListener() {
                private boolean isClicked = false;

                @Override
                public void onAdLoaded() {
                    // The view fills its container and is centered, so a smaller creative sits in
                    // the middle of a larger slot.
                    FrameLayout.LayoutParams layoutParams
                            = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;

                    listener.onAdLoadSuccess(torneRelBannerAds.getAdView(), layoutParams);
                }

                @Override
                public void onAdShown() {
                    listener.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    // Only the first click on this banner is forwarded; later clicks on the same
                    // ad are dropped.
                    if (!isClicked) {
                        listener.onAdClicked();

                        isClicked = true;
                    }
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(TorneRelAdError torneRelAdError) {
                    listener.onAdLoadFailed(ErrorUtils.getType(torneRelAdError), torneRelAdError.getCode(), torneRelAdError.getMessage());
                }
            });

            torneRelBannerAds.loadBanner();
        }
    }

    @Override
    public void destroyAd(AdData adData) {
        // ignore
    }

}
