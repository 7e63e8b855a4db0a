/*
 * Gives apps a single interstitial to load and show, passing the work to an
 * InterstitialAdController built with a random request ID, which also keys MRAID events.
 * setAdListener wraps the app's listener so that each callback goes through SdkEventHandler. Load
 * failure, show failure and dismissal also tear the ad down. After teardown the controller is
 * null, so later load or show calls report INVALID_STATE instead of acting, which makes each
 * instance single-use. One lock guards the controller across load, show and cleanup.
 */
package com.valvonex.sdk;

import android.content.Context;

import com.valvonex.sdk.ad.InterstitialAdController;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.Vlog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ValvonexInterstitial {
  private static final String LOG_TAG = "ValvonexInterstitial";

  private ValvonexInterstitialListener adListener = null;
  private InterstitialAdController adController;
  private final Object lock = new Object();
  /**
   * Never null: it starts empty and setLocalExtras ignores null.
   */
  private Map<String, Object> localExtras = new HashMap<>();
  /**
   * Generated once per instance and used both by the controller and by the MRAID dismiss event in
   * destroy.
   */
  private String requestId = UUID.randomUUID().toString();
  private String requestToken = null;

  public ValvonexInterstitial(final Context context) {
    this.adController = new InterstitialAdController(context, this, requestId);
  }

  /**
   * Each call replaces the previous wrapper. If the ad is already destroyed, the wrapper is stored
   * but no controller receives it.
   */
  public ValvonexInterstitial setAdListener(final ValvonexInterstitialListener listener) {
    adListener = new ValvonexInterstitialListener() {
      @Override
      public void onAdLoaded(final ValvonexInterstitial interstitial) {
        SdkEventHandler.adLoaded(listener, interstitial);
      }

      @Override
      public void onAdFailedToLoad(final ValvonexInterstitial interstitial, final Reason reason) {
        SdkEventHandler.adFailedToLoad(listener, interstitial, reason);
        // Cleanup runs after forwarding: it clears adListener and destroys the controller, so no
        // further events come from this instance.
        ValvonexInterstitial.this.cleanup();
      }

      @Override
      public void onAdShown(final ValvonexInterstitial interstitial) {
        SdkEventHandler.adShown(listener, interstitial);
      }

      @Override
      public void onAdFailedToShow(final ValvonexInterstitial interstitial, final Reason reason) {
        SdkEventHandler.adFailedToShow(listener, interstitial, reason);
        ValvonexInterstitial.this.cleanup();
      }

      @Override
      public void onAdClicked(final ValvonexInterstitial interstitial) {
        SdkEventHandler.adClicked(listener, interstitial);
      }

      @Override
      public void onAdVideoStarted(final ValvonexInterstitial interstitial) {
        SdkEventHandler.adVideoStarted(listener, interstitial);
      }

      @Override
      public void onAdVideoCompleted(final ValvonexInterstitial interstitial) {
        SdkEventHandler.adVideoCompleted(listener, interstitial);
      }

      @Override
      public void onAdDismissed(final ValvonexInterstitial interstitial) {
        SdkEventHandler.adDismissed(listener, interstitial);
        ValvonexInterstitial.this.cleanup();
      }
    };
    if (adController != null) {
      adController.setAdListener(adListener);
    }
    return this;
  }

  public ValvonexInterstitial setLocalExtras(final Map<String, Object> extras) {
    if (extras != null) {
      // The caller's map is kept by reference, not copied here.
      localExtras = extras;
    }
    return this;
  }

  public void setRequestToken(final String token) {
    requestToken = token;
  }

  public void loadAd(final int zoneId) {
    Vlog.v(LOG_TAG, "Loading interstitial with zone ID " + zoneId);

    synchronized (lock) {
      if (adController != null) {
        adController.loadAd(zoneId, localExtras, requestToken);
      } else {
        Vlog.w(LOG_TAG, "Cannot load ad because it is already destroyed");
        // After cleanup adListener is null, so the failure is reported with a null listener.
        SdkEventHandler.adFailedToLoad(adListener, this, Reason.INVALID_STATE);
      }
    }
  }

  public void showAd() {
    synchronized (lock) {
      if (adController != null) {
        adController.showAd();
      } else {
        Vlog.w(LOG_TAG, "Cannot show ad because it has already been destroyed");
        SdkEventHandler.adFailedToShow(adListener, this, Reason.INVALID_STATE);
      }
    }
  }

  /**
   * Safe to repeat the cleanup part: once the controller is null, cleanup only clears the listener
   * again.
   */
  public void destroy() {
    MraidEventManager.fireAdDismissedByAppEvent(requestId);
    cleanup();
  }

  private void cleanup() {
    Vlog.v(LOG_TAG, "Destroying ad");
    synchronized (lock) {
      // Cleared under the lock so load and show see a consistent destroyed state.
      adListener = null;
      if (adController != null) {
        adController.destroy();
        adController = null;
      }
    }
  }
}
