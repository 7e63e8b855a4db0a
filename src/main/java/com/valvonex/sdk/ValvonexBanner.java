package com.valvonex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvonex.sdk.ad.BannerAdController;
import com.valvonex.sdk.ad.mraid.MraidEventListener;
import com.valvonex.sdk.ad.mraid.MraidEventManager;
import com.valvonex.sdk.task.UiTask;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.Vlog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The banner view which displays advertising from Valvonex.  This view may be included in a layout XML file,
 * or created dynamically.
 */
public class ValvonexBanner extends RelativeLayout {
	
	private static final String LOG_TAG = "ValvonexBanner";
	
	private String requestId = null;
	private BannerAdController adController;
	private int zoneId = 0;
	/**
	 * Milliseconds between refreshes. updateRefreshIntervalFromServer replaces it, and
	 * scheduleNextRefresh raises anything below 15000 to 15000.
	 */
	private long refreshInterval = 30000L;
	private ValvonexBannerListener adListener = null;
	
	private Timer refreshTimer = null;
	private final Object refreshTimerLock = new Object();
	private final Object adControllerLock = new Object();
	private final AtomicBoolean hasLoaded = new AtomicBoolean(false);
	private final AtomicBoolean isDestroyed = new AtomicBoolean(false);
	
	private Map<String,Object> localExtras = new HashMap<>();
	
	private final AtomicBoolean isPaused = new AtomicBoolean(false);
	
	private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
	
	private Rect lastVisibleRect = new Rect();
	
	private String requestToken = null;
	
	/**
	 * Constructor used when creating an ad view from XML
	 * 
	 * @param context
	 * @param attrs
	 */
	public ValvonexBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Constructor used when creating an ad view from code
	 * 
	 * @param context
	 */
	public ValvonexBanner(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Reports an empty rect when the banner is hidden or not shown, so a zero-size area means no
	 * exposure rather than a stale rect from an earlier call.
	 */
	private void detectVisibility() {
		Rect visibleRect = new Rect(); 
	    
		if (this.isShown() && this.getVisibility() == VISIBLE) {
	        this.getGlobalVisibleRect(visibleRect);
	    }
		
		lastVisibleRect = visibleRect;
		
		Vlog.v(LOG_TAG, "Exposure change detected: " + visibleRect);
		
		MraidEventManager.fireAdViewVisibilityUpdatedEvent(requestId, visibleRect);
	}
	
	/**
	 * Do some initialization
	 */
	private void init() {
		// A fresh ID on every call. A refresh re-runs init, so each refreshed ad gets its own ID,
		// controller and MRAID listener registration.
		requestId = UUID.randomUUID().toString();
		adController = new BannerAdController(ValvonexBanner.this, requestId);
		this.setVerticalScrollBarEnabled(false);
		
		// Lifecycle tracking needs an Activity context. Other contexts get no automatic pause,
		// resume or destroy, and loadAd rejects them anyway.
		if (getContext() instanceof Activity) {
			activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
				
				@Override
				public void onActivityStopped(Activity activity) {
				}
				
				@Override
				public void onActivityStarted(Activity activity) {
				}
				
				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}
				
				@Override
				public void onActivityResumed(Activity activity) {
					// These callbacks are application-wide, so events from other activities are
					// ignored.
					if (activity == getContext()) {
						Vlog.v(LOG_TAG, "Activity resumed.  Resuming banner refresh.");
						scheduleNextRefresh();
					}
				}
				
				@Override
				public void onActivityPaused(Activity activity) {
					// Stops the pending refresh without setting isPaused, so the next
					// onActivityResumed restarts a full interval.
					if (activity == getContext()) {
						Vlog.v(LOG_TAG, "Activity paused.  Pausing banner refresh.");
						destroyRefreshTimer();
					}
				}
				
				@Override
				public void onActivityDestroyed(Activity activity) {
					if (activity == getContext()) {
						Vlog.v(LOG_TAG, "Activity destroyed.  Destroying banner.");
						destroy();
					}
				}
				
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}
			};
			((Activity) getContext()).getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
		}
		
		MraidEventManager.addListener(requestId, mraidEventListener);
	}
	
	private MraidEventListener mraidEventListener = new MraidEventListener() {
		
		@Override
		public void onAdDismissedByAd() {
			destroy();
		}
		
		@Override
		public void onShouldPauseBannerRefresh() {
			pause();
		}
		
		@Override
		public void onShouldResumeBannerRefresh() {
			resume();
		}
	};
	
	/**
	 * Takes effect at the next scheduleNextRefresh. Zero or negative stops automatic refresh.
	 */
	public void updateRefreshIntervalFromServer(long refreshIntervalMillis) {
		refreshInterval = refreshIntervalMillis;
	}
	
	/**
	 * Add an ValvonexBannerListener
	 * 
	 * @param adListener
	 * @return
	 */
	public ValvonexBanner setAdListener(ValvonexBannerListener adListener) {
	    this.adListener = adListener;
	    return this;
	}
	
	/**
	 * Local extras
	 * 
	 * @param localExtras
	 * @return
	 */
	public ValvonexBanner setLocalExtras(Map<String, Object> localExtras) {
		// Null keeps the previous map. A non-null map is stored as given and reused on every
		// refresh.
		if (localExtras != null) {
			this.localExtras = localExtras;
		}
		return this;
	}
	
	public void setRequestToken(String token) {
		this.requestToken = token;
	}
	
	
	/**
	 * Initiate the process of loading a banner using the specified zoneId.  If loading was successful,
	 * calls the onAdLoaded() callback method of the ValvonexBannerListener previously set using
	 * the setAdListener method.  If loading failed, onAdFailed() will be called instead, and
	 * details about the reason for failure will be provided.
	 * 
	 * @param zoneId
	 */
	public void loadAd(int zoneId) {
		
		Vlog.v(LOG_TAG, "Loading banner with zone ID " + zoneId + " and refresh interval " + refreshInterval);
		
		// Only Activity contexts are accepted, matching the lifecycle tracking set up in init.
		if (!(getContext() instanceof Activity)) {
			Vlog.w(LOG_TAG, "Cannot load because context is not of type Activity");
			SdkEventHandler.adFailed(adListener, ValvonexBanner.this, Reason.INVALID_PARAM);
			return;
		}
		
		if (isDestroyed.get()) {
			Vlog.w(LOG_TAG, "Cannot load because it has already been destroyed");
			SdkEventHandler.adFailed(adListener, ValvonexBanner.this, Reason.INVALID_STATE);
			return;
		}
		
		this.zoneId = zoneId;
		
		hasLoaded.set(true);
		
		synchronized (adControllerLock) {
			
			// Wraps the app listener so each result also drives the refresh cycle. A load
			// schedules the next one, but a failure does so only for NO_FILL, connection, timeout
			// and throttling reasons. Any other failure ends automatic refresh until loadAd is
			// called again.
			ValvonexBannerListener listener = new ValvonexBannerListener() {
				@Override
				public void onAdLoaded(ValvonexBanner banner) {
					SdkEventHandler.adLoaded(adListener, banner);
					scheduleNextRefresh();
				}
				
				@Override
				public void onAdFailed(ValvonexBanner banner, Reason reason) {
					SdkEventHandler.adFailed(adListener, banner, reason);
					if (reason == Reason.NO_FILL
								|| reason == Reason.UNABLE_TO_CONNECT_TO_SERVER
								|| reason == Reason.TIMED_OUT
								|| reason == Reason.THROTTLED) {
						scheduleNextRefresh();
					} else {
						hasLoaded.set(false);
					}
				}
				
				@Override
				public void onAdClicked(ValvonexBanner banner) {
					SdkEventHandler.adClicked(adListener, banner);
				}
				
				@Override
				public void onAdExpanded(ValvonexBanner banner) {
					SdkEventHandler.adExpanded(adListener, banner);
				}
				
				@Override
				public void onAdCollapsed(ValvonexBanner banner) {
					SdkEventHandler.adCollapsed(adListener, banner);
				}
				
				@Override
				public void onAdVideoStarted(ValvonexBanner banner) {
					SdkEventHandler.adVideoStarted(adListener, banner);
				}
				
				@Override
				public void onAdVideoCompleted(ValvonexBanner banner) {
					SdkEventHandler.adVideoCompleted(adListener, banner);
				}
			};
	    	
	    	// Both destroy and the refresh teardown null the controller, so the check is made
	    	// under the same lock they use.
	    	if (adController != null) {
				adController.loadAd(zoneId, listener, localExtras, requestToken);
	    	} else {
	    		Vlog.w(LOG_TAG, "Cannot load ad because ad controller is null");
				SdkEventHandler.adFailed(adListener, ValvonexBanner.this, Reason.INTERNAL_SDK);
	    	}
		}
	}
	
	/**
	 * The ValvonexBanner automatically refreshes the ad at a regular interval.  When the ValvonexBanner
	 * is destroyed, such as when the Activity that the ValvonexBanner is contained within is destroyed,
	 * the ValvonexBanner will automatically cancel any pending refresh actions, however if it should be necessary
	 * to temporarily cancel further refresh actions without destroying the ValvonexBanner entirely,
	 * call the pause method
	 */
	public void pause() {
		// A refresh tick that is already firing also checks this flag on the UI thread.
		isPaused.set(true);
		destroyRefreshTimer();
	}
	
	/**
	 * Clears the flag first, since scheduleNextRefresh returns without a timer while it is set.
	 */
	public void resume() {
		isPaused.set(false);
		scheduleNextRefresh();
	}
	
	/**
	 * Cleanly destroy the ValvonexBanner
	 * 
	 */
	public void destroy() {
		// Set first so any refresh already scheduled or running sees it and stops before
		// rebuilding the ad.
		isDestroyed.set(true);
		Vlog.v(LOG_TAG, "Destroying banner");
		MraidEventManager.fireAdDismissedByAppEvent(ValvonexBanner.this.requestId);
		MraidEventManager.removeListener(requestId, mraidEventListener);
		mraidEventListener = null;
		destroyRefreshTimer();
		if (getContext() instanceof Activity) {
			((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
		}
		activityLifecycleCallbacks = null;
		
		// View removal and controller teardown are posted to the main looper so views are changed
		// only on the UI thread, whatever thread calls destroy.
		new Handler(getContext().getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
				
				adListener = null;
				
				synchronized (adControllerLock) {
					if (adController != null) {
						adController.destroy();
						adController = null;
					}
				}
				if (getParent() != null && getParent() instanceof ViewGroup) {
					((ViewGroup) getParent()).removeView(ValvonexBanner.this);
				}
			}
		});
	}
	
	public String getRequestId() {
		return requestId;
	}
	
	/**
	 * Schedule the next refresh of the content in the ValvonexBanner
	 * 
	 */
	private void scheduleNextRefresh() {
		// Cancel first so at most one refresh is ever pending, even when called repeatedly from
		// load, resume and lifecycle callbacks.
		destroyRefreshTimer();
		// Zero or negative interval disables refresh, and while paused no timer is left running;
		// nor before loadAd, or after a load failure that ends automatic refresh.
		if (refreshInterval <= 0 || isPaused.get() || !hasLoaded.get()) {
			return;
		}
		
		// ensure that a minimum of 15 seconds transpires between requests no matter what the server says
		long millis = Math.max(refreshInterval, 15000L);
		
		// A server value of 5000 gives 15000, while 60000 stays 60000.
		Vlog.v(LOG_TAG, "Scheduling next banner refresh, in " + millis + " millis");
		
		synchronized (refreshTimerLock) {
			// A new Timer for each schedule. The previous one was cancelled above, and each Timer
			// owns its own background thread.
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					
					// Runs the checks and rebuild as a UiTask and awaits it before loadAd, so the
					// new controller exists when loading starts. It loads only when the banner was rebuilt.
					Boolean rebuilt = new UiTask<Boolean>("ValvonexBanner_scheduleNextRefresh") {
						@Override
						protected Boolean run() {
							// Clears this timer's reference so the rescheduling below starts with
							// no pending timer.
							destroyRefreshTimer();
							
							// After destroy there is no rescheduling, so the loop ends here.
							if (isDestroyed.get()) {
								Vlog.v(LOG_TAG, "Will not refresh ad because it has already been destroyed.");
								return null;
							}
							
							if (isPaused.get()) {
								return null;
							}
							// Not attached or not visible: skip this cycle but keep the refresh
							// loop alive.
							if (getParent() == null) {
								Vlog.i(LOG_TAG, "Banner has not been added to a parent view.  Will skip current refresh and attempt again at next interval.");
								scheduleNextRefresh();
								return null;
							}
							
							if (getVisibility() != VISIBLE || !isShown()) {
								Vlog.i(LOG_TAG, "Banner is not visible on screen.  Will skip current refresh and attempt again at next interval.");
								scheduleNextRefresh();
								return null;
							}
							
							// The old ad's views, MRAID listener and lifecycle callbacks are
							// removed before init registers new ones under a new request ID.
							// Skipping this would leave the old registrations firing alongside the
							// new.
							removeAllViews();
							MraidEventManager.removeListener(requestId, mraidEventListener);
							if (getContext() instanceof Activity) {
								((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
							}
							activityLifecycleCallbacks = null;
							synchronized (adControllerLock) {
								if (adController != null) {
									adController.destroy();
									adController = null;
								}
							}
							
							init();
							
							return true;
						}
					}.await(2000, null);
					
					if (rebuilt != null) {
						loadAd(zoneId);
					}
				}
			}, millis);
		};
	}
	
	/**
	 * Does nothing when no timer is pending, so it can be called repeatedly. Guarded by
	 * refreshTimerLock because the timer thread, the UI thread and lifecycle callbacks all call
	 * it.
	 */
	private void destroyRefreshTimer() {
		synchronized (refreshTimerLock) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
	}
	
	
}
