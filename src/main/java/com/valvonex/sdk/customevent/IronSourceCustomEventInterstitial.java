/*
 * Adapts IronSource interstitials to the SDK's custom event interfaces through one shared
 * instance. setEventListener installs a single IronSource listener that forwards load events to
 * the instance's current load listener and show events to its current show listener; without it,
 * no IronSource event reaches the instance. loadInterstitialAd checks that the SDK has
 * initialized, binds the Activity, hooks its pause and resume into IronSource, reads the placement
 * and starts the load. showInterstitialAd shows with that placement if an ad is ready, and destroy
 * drops the listeners and the lifecycle hook. Load, show and destroy share their state under one
 * lock.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.util.DefaultActivityLifecycleCallbacks;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Custom event handling for an IronSource interstitial.  The 'data' passed in to
 * loadInterstitialAd() is a JSON object containing the following elements:
 * 	{
 * 		"placement": "xxx"
 * 	}
 * @hide
 */
public class IronSourceCustomEventInterstitial implements CustomEventInterstitial {
	private static final String LOG_TAG = "IronSourceCustomEvent";
	/**
	 * Every getInstance call returns this object, and the static IronSource listener reads its
	 * fields directly, so those fields decide where each callback goes.
	 */
	private static final IronSourceCustomEventInterstitial instance = new IronSourceCustomEventInterstitial();

	/**
	 * The Activity the last load ran with. The lifecycle callbacks compare against it, and destroy
	 * uses its Application to unregister them.
	 */
	private Activity activity = null;
	private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;

	/**
	 * Set by the latest load or show. While null, the static listener drops events of that kind.
	 */
	private CustomEventLoadListener customEventLoadListener = null;
	private CustomEventShowListener customEventShowListener = null;

	/**
	 * Parsed from the last load's data. Null or empty makes show use IronSource's default
	 * placement.
	 */
	private String placement = null;

	/**
	 * Guards load, show and destroy against each other. The static listener reads the listener
	 * fields without taking it.
	 */
	private final Object lock = new Object();

	private IronSourceCustomEventInterstitial() {
	}

	public static String getVersion() {
		return IronSourceCustomEvent.getVersion();
	}

	//--------------------------------------------------------------------------------
	// Initialization-related
	//--------------------------------------------------------------------------------

	public static IronSourceCustomEventInterstitial getInstance(String id) {
		// The id is ignored, so every caller shares the same listeners, and a later load replaces
		// an earlier load's listener.
		return instance;
	}

	public static void initSdk(Context context, List<String> nativeAdTypes) {
		IronSourceCustomEvent.initSdk(context, nativeAdTypes);
	}

	public static void setEventListener() {
		// Replaces any IronSource interstitial listener. Each callback looks up the instance's
		// listener when it fires, so later loads and shows take effect without reinstalling.
		IronSource.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onInterstitialAdReady() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdReady() called");
				if (instance.customEventLoadListener != null) {
					instance.customEventLoadListener.onAdLoaded();
				}
			}

			@Override
			public void onInterstitialAdLoadFailed(IronSourceError error) {
				Log.v(LOG_TAG, "IronSource onInterstitialAdLoadFailed() called with error: " + error.getErrorMessage());
				if (instance.customEventLoadListener != null) {
					instance.customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
				}
			}

			@Override
			public void onInterstitialAdOpened() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdOpened() called");
				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdShown();
				}
			}

			@Override
			public void onInterstitialAdClosed() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdClosed() called");
				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdDismissed();
				}
			}

			@Override
			public void onInterstitialAdShowSucceeded() {
				// Showing is reported through onAdShown from onInterstitialAdOpened, so this
				// callback only logs.
				Log.v(LOG_TAG, "IronSource onInterstitialAdShowSucceeded() called");
			}

			@Override
			public void onInterstitialAdShowFailed(IronSourceError error) {
				Log.v(LOG_TAG, "IronSource onInterstitialAdShowFailed() called with error: " + error.getErrorMessage());
				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdFailedToShow(Reason.CUSTOM_EVENT_ERROR);
				}
			}

			@Override
			public void onInterstitialAdClicked() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdClicked() called");
				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdClicked();
				}
			}
		});
	}

	//--------------------------------------------------------------------------------
	// The loading/showing methods, in contrast to others in this class, do not need to
	// be static.  These are called on the instance itself.
	//--------------------------------------------------------------------------------

	@Override
	public void loadInterstitialAd(Context context, CustomEventLoadListener customEventLoadListener, String data, Map<String, Object> localExtras, String audioMuted) {
		Log.v(LOG_TAG, "loadInterstitialAd() called with data=" + data);

		// Checked before taking the lock. A load during initialization fails at once instead of
		// waiting.
		if (!IronSourceCustomEvent.getSdkInitCompleted()) {
			Log.i(LOG_TAG, "Cannot load IronSource interstitial because it is still initializing");
			customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
			return;
		}

		synchronized (lock) {
			// IronSource is driven with this Activity's pause and resume, so an Application or
			// other Context cannot be used.
			if (!(context instanceof Activity)) {
				Log.i(LOG_TAG, "Cannot load IronSource interstitial because context is not of type Activity");
				if (customEventLoadListener != null) {
					customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
				}
				return;
			}
			// A previous load's callbacks are replaced, not kept beside the new ones.
			if (activity != null) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
			}
			activity = (Activity) context;
			this.customEventLoadListener = customEventLoadListener;

			// The callback parameter shadows the field, hence the qualified this. Pause and resume
			// of any other activity in the app pass through untouched.
			activityLifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {
				@Override
				public void onActivityPaused(Activity activity) {
					super.onActivityPaused(activity);
					if (IronSourceCustomEventInterstitial.this.activity == activity) {
						IronSource.onPause(activity);
					}
				}

				@Override
				public void onActivityResumed(Activity activity) {
					super.onActivityResumed(activity);
					if (IronSourceCustomEventInterstitial.this.activity == activity) {
						IronSource.onResume(activity);
					}
				}
			};
			// Registered before the data is parsed, so the hook stays in place even if parsing or
			// the load throws, until the next load or destroy.
			activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

			try {
				JSONObject jsonObject = new JSONObject(data);

				// With a null fallback, a missing key yields null rather than an empty string.
				// Data that is not a JSON object throws and is reported as a load failure.
				placement = jsonObject.optString("placement", null);

				// The result arrives asynchronously through the static listener installed by
				// setEventListener.
				IronSource.loadInterstitial();
			} catch (Exception error) {
				Log.w(LOG_TAG, "Exception loading IronSource interstitial: " + error);
				customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
			}
		}
	}

	@Override
	public void showInterstitialAd(CustomEventShowListener customEventShowListener) {
		synchronized (lock) {
			this.customEventShowListener = customEventShowListener;

			try {
				// If no ad is ready, show fails at once without calling IronSource.
				if (IronSource.isInterstitialReady()) {
					if (TextUtils.isEmpty(placement)) {
						IronSource.showInterstitial();
					} else {
						IronSource.showInterstitial(placement);
					}
				} else {
					if (customEventShowListener != null) {
						customEventShowListener.onAdFailedToShow(Reason.CUSTOM_EVENT_ERROR);
					}
				}
			} catch (Exception error) {
				Log.w(LOG_TAG, "Exception showing IronSource interstitial: " + error);
				customEventShowListener.onAdFailedToShow(Reason.CUSTOM_EVENT_ERROR);
			}
		}
	}

	@Override
	public void destroy() {
		Log.v(LOG_TAG, "destroy() called");
		// After this, IronSource callbacks still reach the static listener but find null listeners
		// and are dropped. The placement is kept.
		synchronized (lock) {
			this.customEventLoadListener = null;
			this.customEventShowListener = null;

			if (activity != null) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
				activity = null;
			}
			activityLifecycleCallbacks = null;
		}
	}
}
