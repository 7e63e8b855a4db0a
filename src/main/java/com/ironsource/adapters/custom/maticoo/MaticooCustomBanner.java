/*
 * Connects a banner ad SDK to IronSource mediation. loadAd validates its inputs, builds banner
 * options from the mediation ad data, creates a BannerAd on the application context, attaches a
 * SimpleBannerAdListener wrapping the IronSource listener, and starts the request. The SDK's
 * callbacks then reach the IronSource listener through that wrapper, and each step is also
 * reported as an adapter event tagged with ad type 1. The adView field is shared by loadAd and
 * destroyAd: each load replaces it, and destroyAd releases it.
 */
package com.ironsource.adapters.custom.maticoo;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.base.common.ZMaticooAds;
import com.zmaticoo.sdk.base.common.logging.log.AdLog;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.HashMap;
import java.util.Map;

public class MaticooCustomBanner extends BaseBanner<MaticooCustomAdapter> {
    private static final String TAG = "IronsourceAdapter";

    /**
     * Holds the banner from the most recent loadAd; it is overwritten by each new load and set
     * back to null by destroyAd.
     */
    private BannerAd adView;

    public MaticooCustomBanner(NetworkSettings advertiser) {
        super(advertiser);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, ISBannerSize size, final BannerAdListener adListener) {
        try {
            // Both inputs are required, because the placement id comes from adData and the context
            // comes from activity; the failure is reported with code -1 only when a listener
            // exists.
            if (adData == null || activity == null) {
                if (adListener != null) {
                    AdLog.getSingleton().LogD("[IronSource_Banner] loadAd, params error, adData = " + adData + "   activity = " + activity);
                    adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, -1, "params is error");
                }
                return;
            }
            String placementId = adData.getString("placement_id");
            AdLog.getSingleton().LogD("[IronSource_Banner] loadAd, placementId = " + placementId);
            // The key may be absent and yield null, which counts as false, so only an explicit
            // true turns on the close option; auto refresh is always off.
            Boolean canCloseAd = adData.getBoolean("can_close_ad");
            BannerAdOptions.Builder builder = new BannerAdOptions.Builder(placementId).setAutoRefresh(false);
            if (canCloseAd != null && canCloseAd) {
                builder.setCanCloseAd(true);
            }
            BannerAdOptions options = builder.build();
            // The banner is built on the application context rather than on the activity itself.
            adView = new BannerAd(activity.getApplicationContext(), options);
            // The wrapper is attached before loadAd so that callbacks from this request reach the
            // IronSource listener.
            adView.setAdListener(new SimpleBannerAdListener(adListener));
            // The extra map tags the request with its source, "ironsource".
            Map<String, Object> localExtra = new HashMap<>();
            localExtra.put("source", "ironsource");
            adView.setLocalExtra(localExtra);
            adView.loadAd();
            // ad type 1 = banner
            ZMaticooAds.adapterEventReport("adapter_load", AdUtils.getAdTypeDes(1, placementId));
        } catch (Exception e) {
            // Any exception during setup becomes an internal load failure with code -1;
            // String.valueOf turns a null message into the text "null" rather than passing null.
            if (adListener != null) {
                adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, -1, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void destroyAd(AdData adData) {
        try {
            // The null check lets destroyAd run more than once; after the first call the field is
            // null and only the log and event remain.
            if (adView != null) {
                adView.destroy();
                adView.setAdListener(null);
                adView = null;
            }
            AdLog.getSingleton().LogD("[IronSource_Banner] destroyAd");
            // The destroy event is reported even when no banner was loaded.
            ZMaticooAds.adapterEventReport("adapter_destroy", "");
        } catch (Exception e) {
        }
    }


    /**
     * Converts the SDK's banner callbacks into IronSource listener calls. The wrapped listener may
     * be null; in that case forwarding is skipped and a note is appended to the reported event.
     */
    private static class SimpleBannerAdListener extends com.maticoo.sdk.ad.banner.BannerAdListener {

        private com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener ironSourceListener;

        public SimpleBannerAdListener(com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener adListener) {
            ironSourceListener = adListener;
        }

        @Override
        public void onBannerAdReady(MaticooIds ids, View view) {
            try {
                if (ironSourceListener != null) {
                    // The size handed to IronSource is copied from the ad view's own layout width
                    // and height.
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
                    ironSourceListener.onAdLoadSuccess(view, flp);
                }
                AdLog.getSingleton().LogD("[IronSource_Banner] onAdLoadSuccess, placementId = " + ids.getUnitId());
                // An empty note means the listener was present and the success was forwarded.
                String msg = ironSourceListener == null ? " ironsourceLister is null" : "";
                ZMaticooAds.adapterEventReport("adapter_load_success", AdUtils.getAdTypeDes(1, ids.getUnitId(), msg));
            } catch (Exception e) {
            }
        }

        @Override
        public void onBannerAdFailed(MaticooIds ids, ComponentError error) {
            try {
                AdapterErrorType errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
                // With a null error the result is internal, 20105 and an empty message; with code
                // 20105 it is no fill and 20105; with any other code, for example 500, it is
                // internal, 500 and the error's message.
                int errorCode = 20105;
                // 20105 is the no-fill error code
                if (error != null && error.getErrorCode() == 20105) {
                    errorType = errorType.ADAPTER_ERROR_TYPE_NO_FILL;
                }
                String errorMessage = "";
                if (error != null) {
                    errorCode = error.getErrorCode();
                    errorMessage = error.getMessage();
                }
                if (ironSourceListener != null) {
                    ironSourceListener.onAdLoadFailed(errorType, errorCode, errorMessage);
                }
                AdLog.getSingleton().LogD("[IronSource_Banner] onBannerAdFailed, placementId = " + ids.getUnitId() + "  error = " + error);
                String msg = ironSourceListener == null ? " ironsourceLister is null" : "";
                ZMaticooAds.adapterEventReport("adapter_load_failed", AdUtils.getAdTypeDes(1, ids.getUnitId(), msg));
            } catch (Exception e) {
            }
        }

        @Override
        public void onBannerAdClicked(MaticooIds ids) {
            try {
                AdLog.getSingleton().LogD("[IronSource_Banner] onBannerAdClicked, placementId = " + ids.getUnitId());
                if (ironSourceListener != null) {
                    // Clicks are forwarded before the event report, so the report does not hold up
                    // the listener.
                    ironSourceListener.onAdClicked();
                }
                String msg = ironSourceListener == null ? " ironsourceLister is null" : "";
                ZMaticooAds.adapterEventReport("adapter_click", AdUtils.getAdTypeDes(1, ids.getUnitId(), msg));
            } catch (Exception e) {
            }
        }

        @Override
        public void onBannerAdShow(MaticooIds ids) {
            try {
                if (ironSourceListener != null) {
                    // The SDK's show callback counts as the banner opening for IronSource.
                    ironSourceListener.onAdOpened();
                }
                AdLog.getSingleton().LogD("[IronSource_Banner] onBannerAdShow, placementId = " + ids.getUnitId());
                String msg = ironSourceListener == null ? " maxLister is null" : "";
                ZMaticooAds.adapterEventReport("adapter_imp", AdUtils.getAdTypeDes(1, ids.getUnitId(), msg));
            } catch (Exception e) {
            }
        }

        @Override
        public void onBannerAdShowFailed(MaticooIds ids, ComponentError error) {
            try {
                AdLog.getSingleton().LogD("[IronSource_Banner] onBannerAdShowFailed, placementId = " + ids.getUnitId());
                // A show failure is only logged and reported; the IronSource listener is not told.
                ZMaticooAds.adapterEventReport("adapter_show_failed", AdUtils.getAdTypeDes(1, ids.getUnitId()));
            } catch (Exception e) {
            }
        }

        @Override
        public void onBannerAdClosed(MaticooIds ids) {
            // A close is only logged, with no forwarding and no event report.
            AdLog.getSingleton().LogD("[IronSource_Banner] onBannerAdClosed, placementId = " + ids.getUnitId());
        }

        @Override
        public void onBannerAdLeaveApp(MaticooIds ids) {
            AdLog.getSingleton().LogD("[IronSource_Banner] onBannerAdLeaveApp, placementId = " + ids.getUnitId());
            // Leaving the app is forwarded without an event report.
            if (ironSourceListener != null) {
                ironSourceListener.onAdLeftApplication();
            }
        }
    }

}
