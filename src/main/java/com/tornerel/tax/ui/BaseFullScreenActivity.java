/*
 * Base activity for full-screen ad display that holds the state its subclasses fill in and read:
 * ad and bid data, tracking and OMID handles, playback flags, counters, touch records and layout
 * values. Back navigation from both the legacy onBackPressed path and, on Android 13 and later, a
 * dispatcher callback registered in onStart and unregistered in onStop ends in handleBack, whose
 * body is empty in this class. It also provides helpers for the orientation taken from the intent,
 * immersive full-screen mode, bottom-inset margins and a one-time wait report.
 */
package com.tornerel.tax.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.ad.AdContext;
import com.tornerel.tax.ad.AdLoadListener;
import com.tornerel.tax.ad.AdRequestHelper;
import com.tornerel.tax.ad.AdUiUtil;
import com.tornerel.tax.ad.BidResponse;
import com.tornerel.tax.ad.ErrorCode;
import com.tornerel.tax.ad.EventTracker;
import com.tornerel.tax.ad.TouchPoint;
import com.tornerel.tax.ad.TouchTimes;
import com.tornerel.tax.ad.VastVideoAd;
import com.tornerel.tax.ad.VideoPlayer;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastResource;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFullScreenActivity extends Activity {

    private static final String TAG = "BaseFullScreenActivity";

    public AdContext adContext;
    public AdLoadListener adLoadListener;
    public EventTracker eventTracker;
    public BidResponse bidResponse;

    public AdSession adSession;
    public AdEvents adEvents;
    public MediaEvents mediaEvents;


    public String placement;
    public boolean muteOnStart;

    public boolean muted;
    public boolean paused;
    public boolean active = true;
    public boolean finishing;
    public boolean clickTracked;
    public boolean rewarded;
    /**
     * Set by reportWait once trackWait has returned, so later calls return without reporting
     * again.
     */
    public boolean waitReported;
    public boolean finished;
    public String clickUrl;
    public ErrorCode errorCode = ErrorCode.SUCCESS;

    public long startTime;
    public long endTime;
    public float progress;
    public float lastProgress;
    public float scale;

    public VastVideoAd adVideo;

    public VideoPlayer player;
    public VastConfig vastConfig;

    public long loadTime;
    public int errorCount;

    public boolean isDestroyed = false;
    public int retryCount;
    /**
     * Starts as an empty array rather than null.
     */
    public JSONArray trackingEvents = new JSONArray();

    public BidResponse.ResponseExt.ResponseVideo responseVideo;

    public BidResponse.ResponseAd responseAd;

    public boolean skippable;
    public int skipCount;
    public int closeDelay;
    public boolean closed;
    public int width;
    public int height;
    public int orientation;
    public boolean hasVideo;
    public String tag;
    public VastResource.CreativeType creativeType;
    public boolean loaded;
    public String html;
    public Bitmap bitmap;

    public TouchPoint touchPoint = new TouchPoint();
    public TouchTimes touchTimes = new TouchTimes();

    public String endCardUrl;
    public boolean hasEndCard;
    public boolean omidStarted;
    public int validCount;
    public boolean impressionTracked;
    public int duration;
    /**
     * Created on the first onStart and reused afterwards, so onStop unregisters the same instance
     * that onStart registered.
     */
    public OnBackInvokedCallback backInvokedCallback;
    public long lastTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is notified only after the platform onCreate has run.
        AdRequestHelper.onActivityCreate(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On TIRAMISU and later the callback is registered on every start and removed in onStop,
        // so it is attached only between those two calls. A registration failure is logged and
        // otherwise ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (backInvokedCallback == null) {
                backInvokedCallback = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        LogUtil.d(TAG, "OnBackInvokedDispatcher onBackInvoked");
                        handleBack();
                    }
                };
            }
            try {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        backInvokedCallback);
            } catch (Exception e) {
                LogUtil.e(TAG, "register bk callback failed: " + e);
            }
            return;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backInvokedCallback != null) {
            try {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(
                        backInvokedCallback);
            } catch (Exception e) {
                LogUtil.e(TAG, "unregister bk callback failed: " + e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The legacy back path goes to the same handler as the dispatcher callback.
        handleBack();
    }

    public void applyOrientation() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, which means portrait; any nonzero value such as 1 or 2
        // selects sensor landscape.
        orientation = intent.getIntExtra("orientation", 0);
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void hideSystemUi(Activity activity) {
        // The sticky immersive flag makes system bars that are swiped in hide again on their own,
        // and the window FLAG_FULLSCREEN is also set.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Moves the view up by the bottom inset reported for the window
    public final void addBottomInset(View view) {
        if (view == null) {
            return;
        }
        try {
            // 32 dp is converted to pixels for the inset lookup, and only a positive result
            // changes the layout.
            int bottomPx = AdRequestHelper.dpToPx(getApplicationContext(), 32.0f);
            // The inset is measured against the decor view when a window exists, and otherwise
            // against the view itself.
            View ref = getWindow() != null ? getWindow().getDecorView() : view;
            int inset = AdUiUtil.getInset(ref, 3, bottomPx);
            if (inset <= 0) {
                return;
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only layout params that carry margins are changed. Each call adds the inset again,
            // so two calls add it twice.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin += inset;
                view.setLayoutParams(lp);
            }
        } catch (Throwable t) {
        }
    }

    public void postBottomInset(View view) {
        boolean posted = false;
        try {
            // Posting delays the margin change until the view's queue runs. If post throws or
            // returns false, the inset is applied right away instead.
            posted = view.post(new Runnable() {
                @Override
                public void run() {
                    addBottomInset(view);
                }
            });
        } catch (Throwable t) {
        }
        if (!posted) {
            addBottomInset(view);
        }
    }


    public void reportWait(long waitTime, int waitResult) {
        // Without a tracker, or after an earlier report, this does nothing. The flag is set only
        // after trackWait returns, so a failure in the JSON step leaves it unset and a later call
        // can try again.
        if (eventTracker == null || waitReported) {
            return;
        }
        try {
            JSONObject waitExt = new JSONObject();
            waitExt.put("wait_time", waitTime);
            waitExt.put("wait_result", waitResult);
            eventTracker.trackWait(waitExt);
            waitReported = true;
        } catch (Exception e) {
        }
    }

    /**
     * Both back paths end here, and the body is empty in this class.
     */
    public void handleBack() {
    }
}
