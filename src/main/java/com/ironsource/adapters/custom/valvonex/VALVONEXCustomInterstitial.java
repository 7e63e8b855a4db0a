/*
 * Loads and shows VALVONEX interstitials for ironSource. loadAd parses the numeric zone id, then
 * builds a new ad object under a lock and starts its load. The listener drops load results from
 * replaced objects, keeps an atomic availability flag and maps VALVONEX reasons to ironSource
 * error types and codes. It also wraps every ironSource callback, so an exception there is logged
 * instead of escaping into the SDK. showAd takes the same lock, so it never sees an ad object
 * halfway through replacement.
 */
package com.ironsource.adapters.custom.valvonex;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class VALVONEXCustomInterstitial extends BaseInterstitial<VALVONEXCustomAdapter> {

	private static final String LOG_TAG = "VALVONEXCustInterstitial" ;

	/**
	 * Guards the interstitial field across loadAd and showAd.
	 */
	private final Object lock = new Object() ;
	private ValvonexInterstitial interstitial = null;
	/**
	 * Set by a current successful load. Cleared by a new load, a failed load or show, a dismiss,
	 * and by showAd itself.
	 */
	private AtomicBoolean isAdAvailable = new AtomicBoolean(false) ;

	public VALVONEXCustomInterstitial(NetworkSettings networkSettings) {
		super(networkSettings);
	}

	@Override
	public boolean isAdAvailable(AdData adData) {
		return isAdAvailable.get();
	}

	@Override
	public void loadAd(AdData adData, Activity activity, InterstitialAdListener interstitialAdListener) {

		Log.v(LOG_TAG, "loadAd() called with data=" + adData.getConfiguration().toString());

		int zoneId;

		// Cleared before parsing, so a bad zone id also leaves nothing available.
		isAdAvailable.set(false);

		try {
			// A missing or non-numeric zoneid throws here; for example "abc" fails parseInt, and
			// the load is reported as internal error 1002 without creating an ad.
			zoneId = Integer.parseInt(adData.getString("zoneid"));
		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception parsing zoneid from adData=" + e);
			interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, Reason.INVALID_PARAM.name());
			return ;
		}

		synchronized (lock) {

			// A new ad object replaces any earlier one. The earlier one's load result is
			// dropped, so it cannot change the shared availability flag.
			interstitial = new ValvonexInterstitial(activity);

			interstitial.setAdListener(new ValvonexInterstitialListener() {

				@Override
				public void onAdLoaded(ValvonexInterstitial valvonexInterstitial) {
					Log.v(LOG_TAG, "VALVONEX interstitial loaded");
					// A late result of an ad that a newer load replaced is not this load's.
					if (valvonexInterstitial != interstitial) {
						return;
					}

					try {
						isAdAvailable.set(true);
						interstitialAdListener.onAdLoadSuccess();
					} catch (Exception e) {
						Log.w(LOG_TAG, "Exception calling onAdLoaded() on IronSource listener: " + e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void onAdFailedToLoad(ValvonexInterstitial valvonexInterstitial, Reason reason) {
					Log.v(LOG_TAG, "VALVONEX interstitial failed to load: " + reason);
					if (valvonexInterstitial != interstitial) {
						return;
					}

					// NO_FILL maps to the no-fill type with code 1000, INVALID_PARAM maps to the
					// internal type with code 1002, and every other reason maps to the internal
					// type with code 1000.
					AdapterErrorType iseErrorType = (reason == Reason.NO_FILL) ? AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL : AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
					int iseErrorCode = (reason == Reason.INVALID_PARAM) ? 1002 : 1000;

					try {
						isAdAvailable.set(false);
						interstitialAdListener.onAdLoadFailed(iseErrorType, iseErrorCode, reason.toString());
					} catch (Exception e) {
						Log.w(LOG_TAG, "Exception calling onAdLoadFailed() on IronSource listener: " + e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void onAdShown(ValvonexInterstitial valvonexInterstitial) {
					Log.v(LOG_TAG, "VALVONEX interstitial shown");

					try {
						// One VALVONEX show event becomes three ironSource events in this order:
						// show success, opened, visible.
						interstitialAdListener.onAdShowSuccess();
						interstitialAdListener.onAdOpened();
						interstitialAdListener.onAdVisible();
					} catch (Exception e) {
						Log.w(LOG_TAG, "Exception calling onAdShown() on IronSource listener: " + e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void onAdFailedToShow(ValvonexInterstitial valvonexInterstitial, Reason reason) {
					Log.v(LOG_TAG, "VALVONEX interstitial failed to show");

					isAdAvailable.set(false);
					// Show failures use the same code rule as load failures: 1002 for
					// INVALID_PARAM and 1000 for every other reason.
					int iseErrorCode = (reason == Reason.INVALID_PARAM) ? 1002 : 1000;

					try {
						interstitialAdListener.onAdShowFailed(iseErrorCode, reason.toString());
					} catch (Exception e) {
						Log.w(LOG_TAG, "Exception calling onAdFailed() on IronSource listener: " + e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void onAdClicked(ValvonexInterstitial valvonexInterstitial) {
					Log.v(LOG_TAG, "VALVONEX interstitial clicked");

					try {
						interstitialAdListener.onAdClicked();
					} catch (Exception e) {
						Log.w(LOG_TAG, "Exception calling onAdClicked() on IronSource listener: " + e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void onAdDismissed(ValvonexInterstitial valvonexInterstitial) {
					Log.v(LOG_TAG, "VALVONEX interstitial dismissed");

					// Dismissal ends this ad's availability, so a new loadAd is needed before the
					// next show.
					isAdAvailable.set(false);

					try {
						interstitialAdListener.onAdClosed();
					} catch (Exception e) {
						Log.w( LOG_TAG, "Exception calling onAdDismissed() on IronSource listener: " + e.getMessage());
						e.printStackTrace();
					}
				}
			});

			interstitial.loadAd(zoneId);
		}
	}

	@Override
	public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
		Log.v( LOG_TAG, "Attempting to show VALVONEX interstitial");
		synchronized (lock)
		{
			// getAndSet consumes availability atomically. Two show calls after one load display
			// the ad once, and the second fails to show.
			if (interstitial != null && isAdAvailable.getAndSet(false)) {
				interstitial.showAd();
			} else {
				Log.i( LOG_TAG, "Unable to show VALVONEX interstitial because it has not been loaded");
				// This one failure path covers both a missing ad object and an ad already used up
				// by an earlier show.
				interstitialAdListener.onAdShowFailed(1000, Reason.INVALID_STATE.name());
			}
		}
	}
}
