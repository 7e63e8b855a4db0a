/*
 * Adapts IronSource banners to the CustomEventBanner interface through one shared instance, so
 * every load, show and destroy works on the same fields. loadBannerAd checks readiness, picks a
 * banner size, creates the IronSource banner view and reports success at once. showBannerAd then
 * starts the actual IronSource load and forwards Activity pause and resume to IronSource.
 * bannerListener reports the outcome, and on success a main-thread task places the banner into the
 * host view. The lock guards the banner, view and listener fields between callers and those
 * main-thread tasks.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.util.CustomEventHandler;
import com.valvonex.sdk.util.DefaultActivityLifecycleCallbacks;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IronSourceCustomEventBanner implements CustomEventBanner {

    private static final String LOG_TAG = "IronSourceCustomEvent";
    /**
     * getInstance ignores its argument and always returns this object, so every caller shares its
     * activity, banner and listener state.
     */
    private static final IronSourceCustomEventBanner instance = new IronSourceCustomEventBanner();
    private Activity activity = null;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
    private IronSourceBannerLayout banner;
    private ViewGroup valvonexBannerView = null;
    private String placement = null;
    private final Object lock = new Object();
    private CustomEventShowListener customEventShowListener = null;

    private IronSourceCustomEventBanner() {
        // Exists only to defeat instantiation.
    }

    public static String getVersion() {
        return IronSourceCustomEvent.getVersion();
    }

    public static IronSourceCustomEventBanner getInstance(String adParams) {
        return instance;
    }

    public static void initSdk(Context context, List<String> parameterList) {
        IronSourceCustomEvent.initSdk(context, parameterList);
    }

    @Override
    public void loadBannerAd(final Context context, CustomEventLoadListener loadListener,
                             String data, Map<String, Object> serverExtras, String localExtras) {

        Log.v(LOG_TAG, "loadBannerAd() called with data=" + data);

        // Fails immediately until IronSourceCustomEvent's completion callback has fired; no retry
        // is made here.
        if (!IronSourceCustomEvent.getSdkInitCompleted()) {
            Log.i(LOG_TAG, "Cannot load IronSource banner because it is still initializing");
            loadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
            return;
        }

        if (!(context instanceof Activity)) {
            Log.i(LOG_TAG, "Cannot load IronSource banner " +
                    "because context is not of type Activity");
            loadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
            return;
        } else {
            activity = (Activity) context;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // The extras must hold Double values. A missing key fails unboxing with
            // NullPointerException and an Integer fails the cast, and both end in the catch below
            // as a load failure. Rounding lets 320.4 by 49.6 match as 320 by 50.
            long adWidth = Math.round(
                    (double) serverExtras.get("valvonexAdWidth"));
            long adHeight = Math.round(
                    (double) serverExtras.get("valvonexAdHeight"));

            // Only these three exact sizes map to fixed IronSource sizes; any other size, such as
            // 728 by 90, keeps SMART.
            ISBannerSize size = ISBannerSize.SMART;

            if (adWidth == 320 && adHeight == 50) {
                size = ISBannerSize.BANNER;
            } else if (adWidth == 300 && adHeight  == 250) {
                size = ISBannerSize.RECTANGLE;
            } else if (adWidth == 320 && adHeight  == 90) {
                size = ISBannerSize.LARGE;
            }

            // With a null fallback, placement stays null when the key is absent, and showBannerAd
            // then loads without a placement.
            placement = jsonObject.optString("placement", null);

            // Success is reported right after the banner view is created, before IronSource has
            // fetched an ad. A fetch failure surfaces later through onBannerAdLoadFailed.
            synchronized (lock) {
                banner = IronSource.createBanner(activity, size);
            }

            //The ad is ready to show!
            loadListener.onAdLoaded();

        } catch (Exception ex) {
            Log.w(LOG_TAG, "Exception IronSource data and creating IronSource banner: "
                    + ex.toString());
            loadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
        }
    }

    @Override
    public void showBannerAd(final ViewGroup valvonexBannerView,
                             CustomEventShowListener customEventShowListener) {

        // activity must already be set by a loadBannerAd call that passed its Activity check,
        // because the registration below dereferences it.
        synchronized (lock) {

            this.customEventShowListener = customEventShowListener;
            this.valvonexBannerView = valvonexBannerView;

            // The callbacks forward pause and resume to IronSource only for the Activity that
            // loaded the banner and ignore every other Activity.
            activityLifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    super.onActivityPaused(activity);
                    if (IronSourceCustomEventBanner.this.activity == activity) {
                        IronSource.onPause(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    if (IronSourceCustomEventBanner.this.activity == activity) {
                        IronSource.onResume(activity);
                    }
                }
            };
            // Registration happens before the null-banner check, so it is done even when the show
            // then fails; destroy unregisters the callbacks held in the field.
            activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

            if (banner == null) {
                Log.w(LOG_TAG, "Cannot show IronSource banner because banner is null");
                CustomEventHandler.onAdFailedToShow(customEventShowListener, Reason.INVALID_STATE);
                return;
            }

            // The listener is attached before loadBanner so the load outcome reaches
            // bannerListener.
            banner.setBannerListener(bannerListener);

            try {
                if (TextUtils.isEmpty(placement)) {
                    IronSource.loadBanner(banner);
                } else {
                    IronSource.loadBanner(banner, placement);
                }
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Exception showing IronSource banner: " + ex);
                CustomEventHandler.onAdFailedToShow(this.customEventShowListener,
                        Reason.CUSTOM_EVENT_ERROR);
            }
        }
    }

    private final BannerListener bannerListener = new BannerListener() {

        @Override
        public void onBannerAdLoaded() {
            Log.v(LOG_TAG, "IronSource onBannerAdLoaded() called");

            // View changes are posted to the main thread. Inside the task, the lock keeps the view
            // and banner fields consistent with showBannerAd and destroy, and a view already
            // cleared by destroy yields INVALID_STATE instead of an add.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (valvonexBannerView != null) {
                            // Clears whatever the host view held, so the IronSource banner is its
                            // only child.
                            valvonexBannerView.removeAllViews();
                            valvonexBannerView.addView(banner);
                            banner.setVisibility(View.VISIBLE);

                            CustomEventHandler.onAdShown(customEventShowListener);
                        } else {
                            Log.w(LOG_TAG, "Cannot show IronSource banner " +
                                    "because banner view is null");
                            CustomEventHandler.onAdFailedToShow(customEventShowListener,
                                    Reason.INVALID_STATE);
                        }
                    }
                }
            });
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError error) {
            Log.v(LOG_TAG, "IronSource onBannerAdLoadFailed() called with error: "
                    + error.getErrorMessage());

            // Because the IronSource load starts in showBannerAd, a failure here goes to the show
            // listener, not the load listener.
            CustomEventHandler.onAdFailedToShow(customEventShowListener,
                    Reason.CUSTOM_EVENT_ERROR);
        }

        @Override
        public void onBannerAdClicked() {
            Log.v(LOG_TAG, "IronSource onBannerAdClicked() called");

            CustomEventHandler.onAdClicked(customEventShowListener);
        }

        @Override
        public void onBannerAdScreenPresented() {
            Log.v(LOG_TAG, "IronSource onBannerAdScreenPresented() called");

            CustomEventHandler.onAdExpanded(customEventShowListener);
        }

        @Override
        public void onBannerAdScreenDismissed() {
            Log.v(LOG_TAG, "IronSource onBannerAdScreenDismissed() called");

            CustomEventHandler.onAdCollapsed(customEventShowListener);
        }

        @Override
        public void onBannerAdLeftApplication() {
            // Leaving the application is only logged; no listener is told.
            Log.v(LOG_TAG, "IronSource onBannerAdLeftApplication() called");
        }
    };

    @Override
    public void destroy() {

        Log.v(LOG_TAG, "destroy() called");

        // Teardown is posted to the main thread, so it runs after any placement task that
        // onBannerAdLoaded has already queued there, and it holds the lock while clearing the
        // fields.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // The listener is cleared first, so callbacks that arrive afterwards pass null
                    // instead of the old listener.
                    customEventShowListener = null;

                    if (activity != null) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(
                                activityLifecycleCallbacks);
                        activity = null;
                    }

                    activityLifecycleCallbacks = null;

                    if (valvonexBannerView != null) {
                        valvonexBannerView.removeAllViews();
                        valvonexBannerView = null;
                    }

                    if (banner != null) {
                        // The listener is removed before destroyBanner so the destroyed banner
                        // stops calling bannerListener. An exception is only logged, and the field
                        // is cleared either way.
                        try {
                            banner.removeBannerListener();
                            IronSource.destroyBanner(banner);
                        } catch (Exception ex) {
                            Log.w(LOG_TAG, "Exception destroying IronSource banner: " + ex);
                        }
                        banner = null;
                    }
                }
            }
        });
    }
}
