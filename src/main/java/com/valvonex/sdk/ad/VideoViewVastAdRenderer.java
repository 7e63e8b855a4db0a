/*
 * Shows a VAST video ad inside a black RelativeLayout container and reports its life to the
 * listener through onEvent. The constructor builds the container and registers activity lifecycle
 * callbacks that pause and resume playback. load posts the VideoView setup to the main thread,
 * start runs a timer that fires VAST trackers as playback advances, and on completion an optional
 * end-card image replaces the video. Teardown has two steps: destroyAd releases the timer, popup
 * and video once, and destroyRenderer also unregisters the callbacks and clears the container.
 */
package com.valvonex.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexFullScreenActivity;
import com.valvonex.sdk.model.Vast;
import com.valvonex.sdk.model.VastTrackerEvent;
import com.valvonex.sdk.util.DefaultActivityLifecycleCallbacks;
import com.valvonex.sdk.util.TrackingEventUtil;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VAST ad renderer that plays the video using a VideoView.
 */
public class VideoViewVastAdRenderer extends AbstractAdRenderer implements AdRenderer {
	
	private static final String LOG_TAG = "VideoViewVastAdRenderer";
	
	/**
	 * Base URL for the end-card page; its scheme is http only when cleartext traffic is permitted,
	 * otherwise https.
	 */
	private static final String BASE_URL;
	static {
		String scheme;
		
		if (Util.isCleartextTrafficPermitted()) {
			scheme = "http";
		} else {
			scheme = "https";
		}
		
		BASE_URL = scheme.concat("://adserver.example");
	}
	
	/**
	 * Renderer-level flag that makes start do nothing. It is separate from isAdDestroyed, which
	 * guards the one-time ad teardown.
	 */
	private AtomicBoolean isDestroyed = new AtomicBoolean(false);

	private Activity activity;
	private Vast vast;
	private RelativeLayout adView;
	private VideoView videoView = null;
	private PopupWindow popupWindow = null;
	private Timer progressTrackingTimer = null;
	/**
	 * Playback position in milliseconds saved by pause so that resume can seek back to it.
	 */
	private int currentPosition = 0;
	private AtomicBoolean isAdDestroyed = new AtomicBoolean(false);
	private AtomicBoolean hasVideoEnded = new AtomicBoolean(false);
	private AtomicBoolean hasRendered = new AtomicBoolean(false);
	
	private AdType adType;
	private float adWidthDip;
	private float adHeightDip;
	private int adWidth;
	private int adHeight;
	private DefaultActivityLifecycleCallbacks activityLifecycleCallbacks;
	

	/**
	 * When the context is not an Activity, every field stays unset and the callbacks are not
	 * registered; load then reports the failure.
	 */
	public VideoViewVastAdRenderer(Context context, final Vast vast, float adWidthDip, float adHeightDip,
								   AdType adType, AdRendererListener adRendererListener) {
		super(adRendererListener);
		
		if (!(context instanceof Activity)) {
			return;
		}

		this.activity = (Activity) context;
		this.vast = vast;
		this.adType = adType;
		this.adWidthDip = adWidthDip;
		this.adHeightDip = adHeightDip;
		adWidth = Util.dipToPx(context, adWidthDip);
		adHeight = Util.dipToPx(context, adHeightDip);
		// Interstitials fill the parent, while banners get the requested size converted from dip
		// to pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((adType == AdType.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : adWidth),
				(adType == AdType.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : adHeight));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView = new RelativeLayout(context);
		adView.setLayoutParams(layoutParams);
		adView.setBackgroundColor(Color.BLACK);
		
		// Registered on the Application, so these callbacks see every activity's pause and resume
		// until destroyRenderer unregisters them.
		activityLifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity currentActivity) {
				// Interstitials follow any ValvonexFullScreenActivity. Banners follow only the
				// activity they were created in.
				if (adType == AdType.INTERSTITIAL && currentActivity instanceof ValvonexFullScreenActivity ||
						adType == AdType.BANNER && currentActivity == VideoViewVastAdRenderer.this.activity) {
					VideoViewVastAdRenderer.this.resume();
				}
			}
			
			@Override
			public void onActivityPaused(Activity currentActivity) {
				if (adType == AdType.INTERSTITIAL && currentActivity instanceof ValvonexFullScreenActivity ||
						adType == AdType.BANNER && currentActivity == VideoViewVastAdRenderer.this.activity) {
					VideoViewVastAdRenderer.this.pause();
				}
			}
		};
		activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}
	
	@Override
	public void load() {
		// The setup runs on the main thread, so videoView stays null until this runnable has run,
		// even after load returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity == null) {
					Vlog.i(LOG_TAG, "Cannot load VAST ad because context is not of type activity");
					onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.INVALID_PARAM));
					return;
				}
			
				videoView = new VideoView(activity);
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(final MediaPlayer mediaPlayer) {
						Vlog.v(LOG_TAG, "MediaPlayer onPrepared() called");
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Muting is applied on every prepare, including re-prepares after
								// backgrounding, because it comes before the hasRendered check.
								if (!vast.getIsSoundOn()) {
									mediaPlayer.setVolume(0.0f, 0.0f);
								}
								// The player prepares again when its surface comes back after the app
								// was in the background: it keeps its own play or pause state then, and
								// nothing is reported twice.
								if (hasRendered.getAndSet(true)) {
									return;
								}
								videoView.start();
								
								onEvent(new AdRendererEvent(AdRendererEvent.Type.RENDERED));
								// Playback has started.
								onEvent(new AdRendererEvent(AdRendererEvent.Type.VIDEO_STARTED));
							}
						});
					}
				});
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
						Vlog.v(LOG_TAG, "MediaPlayer onError() called called with what=" + what + ", extra=" + extra);
						onEvent(new AdRendererEvent(AdRendererEvent.Type.FAILED_TO_LOAD, Reason.VAST_ERROR));
						
						// Handled here: the player's default error dialog would end in the completion
						// callback and report a video that never played as completed.
						return true;
					}
				});
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Vlog.v(LOG_TAG, "MediaPlayer onCompletion() called");
						// Setting this flag stops resume from restarting the video when the
						// activity resumes after the video has finished.
						hasVideoEnded.set(true);
						
						onEvent(new AdRendererEvent(AdRendererEvent.Type.VIDEO_COMPLETED));
						// Passing 1 fires every remaining tracker whose offset is at most 100%, so
						// trackers the 500 ms timer never reached are still sent.
						fireTrackerEvents(1);

						// destroyVideoView runs first, so the video is stopped and removed and the
						// timer cancelled before the end card is added to adView.
						if (vast.getEndCardUrl() != null) {
							destroyVideoView();
							displayEndCard();
						}
					}
				});
				videoView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// This handler reacts to each touch event it receives, with no action
						// filter. Returning false leaves the event to the VideoView.
						if (vast.getVideoClickthroughUrl() != null) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, vast.getVideoClickthroughUrl()));
							onEvent(new AdRendererEvent(AdRendererEvent.Type.CLICKED));
						}
						
						return false;
					}
				});
				RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoView.setLayoutParams(videoViewLayoutParams);
				videoView.setBackgroundColor(Color.TRANSPARENT);
				Util.maximizeAdViewDimensions(activity, videoView);
				adView.addView(videoView);
				
				videoView.setVideoURI(vast.getVideoUrl());
				
				// LOADED is reported as soon as the URI is set, before the player has prepared;
				// RENDERED and VIDEO_STARTED come later, from onPrepared.
				onEvent(new AdRendererEvent(AdRendererEvent.Type.LOADED));
			}
		});
	}
	
	@Override
	public View getView() {
		return adView;
	}
	
	@Override
	public void start() {
		// start uses videoView directly, so it expects load's main-thread setup to have run first.
		if (isDestroyed.get()) {
			return;
		}
		progressTrackingTimer = new Timer();
		// This runs on the Timer's own thread, first after 500 ms and then every 500 ms.
		// Exceptions are logged so the timer is not ended by them.
		progressTrackingTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					if (videoView == null || !videoView.isPlaying()) {
						return;
					}
					
					// For example, 15000 ms played of a 30000 ms video gives 0.5, which fires
					// every pending tracker whose offset is 0.5 or lower.
					float percentComplete = videoView.getCurrentPosition() / (float) videoView.getDuration();
					fireTrackerEvents(percentComplete);
				} catch (Exception e) {
					Vlog.v(LOG_TAG, "Exception tracking video progress: " + e.toString());
				}
			}
		}, 500, 500);
		videoView.setZOrderOnTop(true);

	}
	
	@Override
	public void pause() {
		if (videoView == null) {
			return;
		}
		
		currentPosition = videoView.getCurrentPosition();
		videoView.pause();
	}
	
	@Override
	public void resume() {
		// A finished video stays finished. Otherwise playback restarts from the position that
		// pause saved.
		if (videoView == null || hasVideoEnded.get()) {
			return;
		}
		
		videoView.seekTo(currentPosition);
		videoView.start();
	}
	
	@Override
	public void dismiss() {
		// The video is paused before DISMISSED is reported, and the inherited destroy runs after
		// it.
		if (videoView != null) {
			videoView.pause();
		}
		onEvent(new AdRendererEvent(AdRendererEvent.Type.DISMISSED));

		destroy();
	}
	
	@SuppressWarnings("Convert2Lambda")
	@Override
	public void destroyRenderer() {
		// This flag is set before anything else so that a later start does nothing.
		isDestroyed.set(true);
		super.destroy();
		
		if (activity != null) {
			activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
		}
		activityLifecycleCallbacks = null;
		// vast is cleared at once, while the view work waits for the posted runnable on the main
		// thread.
		vast = null;
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// View changes must happen on the main thread. activity is cleared last because
				// the teardown above may still use it.
				if (adView != null) {
					adView.removeAllViews();
					adView = null;
				}
				destroyAd();
				activity = null;
			}
		});
	}

	@Override
	public void destroyAd() {
		// Destroy the ad only once (the renderer itself is not destroyed here)
		if (isAdDestroyed.getAndSet(true)) {
			return;
		}
		// The timer is cancelled here as well as in destroyVideoView, so it stops even when
		// videoView is already null.
		if (progressTrackingTimer != null) {
			progressTrackingTimer.cancel();
			progressTrackingTimer = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		destroyVideoView();
	}

	private void displayEndCard() {
		try {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The WebView is sized to fill adView. Any exception is only logged, so no event tells
			// the listener that the end card is missing.
			WebView endCardWebView = DefaultWebView.create(activity);
			endCardWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Unlike the video's touch handler, this one acts only on ACTION_DOWN, so a
					// tap opens the clickthrough once.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (vast.getEndCardClickthroughUrl() != null) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, vast.getEndCardClickthroughUrl()));
							onEvent(new AdRendererEvent(AdRendererEvent.Type.CLICKED));
						}
					}
					return false;
				}
			});
			// Returning false lets the WebView load any navigation itself instead of passing it to
			// another app.
			endCardWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
			});
			// The URL is HTML-encoded so that it cannot break out of the src attribute. The size
			// is the ad's dip size rounded, for example 320.4 by 50 dip becomes width 320px and
			// height 50px.
			String html = String.format("<html><body style='margin: 0; padding: 0;'><img src='%s' style='object-fit: contain; width: %dpx; height: %dpx;'/></body></html>",
					TextUtils.htmlEncode(String.valueOf(vast.getEndCardUrl())), Math.round(adWidthDip), Math.round(adHeightDip));
			endCardWebView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
			endCardWebView.setLayoutParams(layoutParams);
			adView.addView(endCardWebView);
		} catch (Exception e) {
			Vlog.w(LOG_TAG, "Cannot show VAST end card because an exception occurred when creating web view: " + e.toString());
		}
	}
	
	/**
	 * This method is synchronized because the timer thread and the main-thread completion callback
	 * both call it and both change the same tracker list.
	 */
	private synchronized void fireTrackerEvents(float percentComplete) {
		// The loop iterates over a copy so that removing fired trackers from the real list does
		// not disturb it. Each tracker fires at most once.
		for (VastTrackerEvent trackerEvent : new ArrayList<>(vast.getTrackerEventList())) {
			if (trackerEvent.getOffsetPct() <= percentComplete) {
				TrackingEventUtil.fireTrackingEvent(trackerEvent.getUrlList());
				vast.getTrackerEventList().remove(trackerEvent);
			}
		}
	}
	
	private void destroyVideoView() {
		if (progressTrackingTimer != null) {
			progressTrackingTimer.cancel();
			progressTrackingTimer = null;
		}

		if (videoView != null) {
			// Listeners are cleared after stopping, so no callback reaches this renderer once the
			// view is gone.
			videoView.stopPlayback();
			videoView.setOnPreparedListener(null);
			videoView.setOnErrorListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setOnTouchListener(null);
			
			// The view is removed from whatever parent holds it, so a later end card or teardown
			// finds adView without the video.
			if (videoView.getParent() != null && videoView.getParent() instanceof ViewGroup) {
				((ViewGroup) videoView.getParent()).removeView(videoView);
			}
			
			videoView = null;
		}
	}
}
