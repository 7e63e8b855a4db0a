/*
 * Shows a full-screen ad whose renderer is handed over through LocalCache keys in the launching
 * intent: the renderer is taken out of the cache, placed in a dark RelativeLayout with an optional
 * close button, and started. Renderer events and MRAID callbacks feed into cancelActivity, which
 * posts teardown to the main thread and finishes the activity. The activity stores itself in
 * LocalCache under its own key while it is shown and removes that entry on teardown. A pause marks
 * the ad as destroyed, so any later resume dismisses it instead of showing it again.
 */
package com.valvonex.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valvonex.sdk.ad.AdRenderer;
import com.valvonex.sdk.ad.AdRendererEvent;
import com.valvonex.sdk.ad.AdRendererListener;
import com.valvonex.sdk.ad.WebViewVastAdRenderer;
import com.valvonex.sdk.ad.mraid.MraidAdRenderer;
import com.valvonex.sdk.ad.mraid.MraidEventListener;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.om.OmFacade;
import com.valvonex.sdk.util.LocalCache;
import com.valvonex.sdk.util.Vlog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Full screen ad container for displaying fullscreen interstitials.
 */
public class ValvonexFullScreenActivity extends Activity {
  private static final String LOG_TAG = "ValvonexFullScreenActivity";

  private String requestId = null;
  private AdRenderer adRenderer = null;
  private RelativeLayout contentView = null;
  private String fullScreenActivityCacheKey = null;
  private Button closeButton = null;
  /**
   * Set by onPause and read by onResume, and never reset, so returning to this activity after any
   * pause closes the ad.
   */
  private AtomicBoolean isAdDestroyed = new AtomicBoolean(false);

  /**
   * The same instance is registered under requestId in onCreate and removed in cancelActivity, so
   * removal matches the registration.
   */
  private MraidEventListener mraidEventListener = new MraidEventListener() {
    @Override
    public void onAdDismissedByAd() {
      cancelActivity();
    }

    @Override
    public void onOrientationRulesChanged(boolean allowOrientationChange, String forcedOrientation) {
      setOrientationRules(allowOrientationChange, forcedOrientation);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView below, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    try {
      requestId = getIntent().getStringExtra("requestId");
      String rendererCacheKey = getIntent().getStringExtra("rendererCacheKey");
      fullScreenActivityCacheKey = getIntent().getStringExtra("fullScreenActivityCacheKey");
      // Removed again in cancelActivity, so the entry lives only while the activity is up.
      LocalCache.put(fullScreenActivityCacheKey, this);
      adRenderer = (AdRenderer)LocalCache.get(rendererCacheKey);
      // After this the cache no longer holds the renderer. If adRenderer is null, no close button
      // is added and the addListener call below throws, so the catch block closes the activity.
      LocalCache.remove(rendererCacheKey);
      boolean suppressCloseButton = getIntent().getBooleanExtra("suppressCloseButton", false);

      contentView = new RelativeLayout(this);
      contentView.setLayoutParams(new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      contentView.setBackgroundColor(Color.argb(255, 34, 34, 34));
      setContentView(contentView);

      // Every MRAID renderer gets a close button, and a WebView VAST renderer gets one unless
      // suppressCloseButton is set; any other renderer type gets none.
      if (adRenderer instanceof MraidAdRenderer ||
          (adRenderer instanceof WebViewVastAdRenderer && !suppressCloseButton)) {
        // Inflating against contentView without attaching yields RelativeLayout.LayoutParams,
        // which the cast below relies on to pin the button top-right.
        closeButton = (Button)LayoutInflater.from(this).inflate(R.layout.close_button, contentView, false);
        closeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dismissAd(view);
          }
        });
        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentView.addView(closeButton);
      }

      adRenderer.addListener(new AdRendererListener() {
        @Override
        public void onEvent(AdRendererEvent event) {
          Vlog.v(LOG_TAG, "Renderer onEvent() called, with event type " + event.getType());
          switch (event.getType()) {
            case DISMISSED:
              cancelActivity();
              break;
            case FAILED_TO_LOAD:
              cancelActivity();
              break;
            case RENDERED:
              // A null view cannot be shown, so the activity closes instead.
              final View adView = adRenderer.getView();

              if (adView == null) {
                Vlog.w(LOG_TAG, "Cannot show interstitial because ad view is null");
                cancelActivity();
                return;
              }

              // The close button was added before the ad view, so bringToFront keeps it on top.
              // contentView is checked because a teardown posted earlier may already have cleared
              // it.
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (contentView != null) {
                    contentView.addView(adView);
                  }
                  if (closeButton != null) {
                    closeButton.bringToFront();
                    // Open Measurement is told about the button only when an OmFacade exists for
                    // this request.
                    OmFacade om = OmFacade.getInstance(requestId);
                    if (om != null) {
                      OmFacade.onCloseButtonAdded(requestId, closeButton);
                    }
                  }
                }
              });
              break;
            case FAILED_TO_RENDER:
              cancelActivity();
              break;
            default:
              break;
          }
        }
      });

      // Registered before start so any MRAID event raised while starting reaches this activity.
      MraidEventManager.addListener(requestId, mraidEventListener);
      adRenderer.start();
    } catch (Exception ex) {
      Vlog.e(LOG_TAG, "Exception creating interstitial activity: " + ex.toString());
      cancelActivity();
    }
  }

  /**
   * The view argument is unused; back press and resume pass null. The renderer is told to dismiss
   * first, and teardown then follows through cancelActivity.
   */
  public void dismissAd(View view) {
    if (adRenderer != null) {
      adRenderer.dismiss();
    }
    cancelActivity();
  }

  /**
   * Called from renderer events, MRAID callbacks and the activity itself, possibly off the main
   * thread.
   */
  public void cancelActivity() {
    // Make sure we are on the UI thread
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        MraidEventManager.removeListener(requestId, mraidEventListener);
        LocalCache.remove(fullScreenActivityCacheKey);
        OmFacade om = OmFacade.getInstance(requestId);
        if (om != null) {
          // closeButton is null here when no close button was added.
          OmFacade.onCloseButtonRemoved(requestId, closeButton);
        }
        if (contentView != null) {
          contentView.removeAllViews();
          contentView = null;
        }
        // adRenderer is cleared here, so later calls skip destroy. Teardown runs once, however
        // many events call this; the activity finishes with or without a renderer.
        if (adRenderer != null) {
          adRenderer.destroyRenderer();
          adRenderer = null;
        }
        finish();
      }
    });
  }

  /**
   * With orientation changes disallowed, "portrait" locks portrait, and "landscape" keeps reverse
   * landscape if that was already requested, otherwise locks landscape. Any other value, or
   * allowing changes, leaves orientation unspecified.
   */
  public void setOrientationRules(boolean allowOrientationChange, String forcedOrientation) {
    if (!allowOrientationChange) {
      switch (forcedOrientation) {
        case "portrait":
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          break;
        case "landscape":
          if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
          } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
          break;
        default:
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          break;
      }
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
  }

  @Override
  public void onBackPressed() {
    // Default back handling runs first, then the renderer is dismissed and the activity torn down.
    super.onBackPressed();
    dismissAd(null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MraidEventManager.fireActivityStackPopEvent(requestId, this);

    isAdDestroyed.set(true);
    // destroyAd runs 100 ms later on the main thread. If cancelActivity ran in between, adRenderer
    // is null and the step is skipped.
    new Handler(getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        if (adRenderer != null) {
          adRenderer.destroyAd();
        }
      }
    }, 100);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MraidEventManager.fireActivityStackPushEvent(requestId, this);

    // Once the activity has paused, coming back dismisses the ad instead of resuming it.
    if (isAdDestroyed.get()) {
      dismissAd(null);
    }
  }
}
