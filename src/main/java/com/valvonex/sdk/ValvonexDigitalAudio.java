package com.valvonex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvonex.sdk.ad.DigitalAudioAdController;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.Vlog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The digital audio view which plays digital audio ads from Valvonex.  This view may be included in a layout XML file,
 * or created dynamically.
 */
public class ValvonexDigitalAudio extends RelativeLayout {
	
	private static final String LOG_TAG = "ValvonexDigitalAudio";
	
	private ValvonexDigitalAudioListener adListener = null;
	
	private final Object lock = new Object();
	private final AtomicBoolean isDestroyed = new AtomicBoolean(false);
	
	private Map<String,Object> localExtras = new HashMap<>();
	/**
	 * Set once per instance in init. There is no refresh here, so it never changes.
	 */
	private String requestId;
	private DigitalAudioAdController adController;
	
	/**
	 * Constructor used when creating an ad view from XML
	 * 
	 * @param context
	 * @param attrs
	 */
	public ValvonexDigitalAudio(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Constructor used when creating an ad view from code
	 * 
	 * @param context
	 */
	public ValvonexDigitalAudio(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Do some initialization
	 */
	private void init() {
		requestId = UUID.randomUUID().toString();
		adController = new DigitalAudioAdController(ValvonexDigitalAudio.this, requestId);
		this.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Add an ValvonexDigitalAudioListener
	 * 
	 * @param aAdListener
	 * @return
	 */
	public ValvonexDigitalAudio setAdListener(ValvonexDigitalAudioListener aAdListener) {
		
		// The app listener is wrapped so that load failure, start failure and dismissal also
		// destroy this view after the app is told. The view cannot be reused after any of them.
		adListener = new ValvonexDigitalAudioListener() {
			
			@Override
			public void onAdLoaded(ValvonexDigitalAudio audio) {
				SdkEventHandler.adLoaded(aAdListener, audio);
			}
			
			@Override
			public void onAdFailedToLoad(ValvonexDigitalAudio audio, Reason reason) {
				SdkEventHandler.adFailedToLoad(aAdListener, audio, reason);
				destroy();
			}
			
			@Override
			public void onAdStarted(ValvonexDigitalAudio audio) {
				SdkEventHandler.adStarted(aAdListener, audio);
			}
			
			@Override
			public void onAdFailedToStart(ValvonexDigitalAudio audio, Reason reason) {
				SdkEventHandler.adFailedToStart(aAdListener, audio, reason);
				destroy();
			}
			
			@Override
			public void onAdClicked(ValvonexDigitalAudio audio) {
				SdkEventHandler.adClicked(aAdListener, audio);
			}
			
			@Override
			public void onAdAudioStarted(ValvonexDigitalAudio audio) {
				SdkEventHandler.adAudioStarted(aAdListener, audio);
			}
			
			@Override
			public void onAdAudioCompleted(ValvonexDigitalAudio audio) {
				SdkEventHandler.adAudioCompleted(aAdListener, audio);
			}
			
			@Override
			public void onAdDismissed(ValvonexDigitalAudio audio) {
				SdkEventHandler.adDismissed(aAdListener, audio);
				destroy();
			}
		};
		
		// The controller is null once destroy has run; the listener is then kept here but never
		// reaches a controller.
		if (adController != null) {
			adController.setAdListener(adListener);
		}
	    return this;
	}
	
	/**
	 * Local extras
	 * 
	 * @param localExtras
	 * @return
	 */
	public ValvonexDigitalAudio setLocalExtras(Map<String, Object> localExtras) {
		// Null keeps the previous map. The given map is stored by reference and passed on at load
		// time.
		if (localExtras != null) {
			this.localExtras = localExtras;
		}
		return this;
	}
	
	
	/**
	 * Initiate the process of loading a digital audio using the specified zoneId.  If loading was successful,
	 * calls the onAdLoaded() callback method of the ValvonexDigitalAudioListener previously set using
	 * the setAdListener method.  If loading failed, onAdFailedToLoad() will be called instead, and
	 * details about the reason for failure will be provided.
	 * 
	 * @param zoneId
	 */
	public void loadAd(int zoneId) {
		
		Vlog.v(LOG_TAG, "Loading digital audio with zone ID " + zoneId);
		
		// isDestroyed is set at once, while the controller is only released later on the main
		// thread, so both checks are needed.
		if (isDestroyed.get()) {
			Vlog.w(LOG_TAG, "Cannot load because it has already been destroyed");
			SdkEventHandler.adFailedToLoad(adListener, ValvonexDigitalAudio.this, Reason.INVALID_STATE);
			return;
		}
    	
    	// lock guards adController against the main-thread teardown in destroy.
    	synchronized (lock) {
    		if (adController != null) {
    			adController.loadAd(zoneId, localExtras);
    		} else {
    			Vlog.w(LOG_TAG, "Cannot load ad because it is already destroyed");
    			SdkEventHandler.adFailedToLoad(adListener, ValvonexDigitalAudio.this, Reason.INVALID_STATE);
    		}
		}
	}
	
	/**
	 * Display the digital audio.  This method should generally be called from the onAdLoaded callback method.
	 * 
	 */
	public void startAd() {
    	// Call after onAdLoaded. Once destroy has been called, this reports INVALID_STATE instead
    	// of starting, even before the posted teardown has released the controller.
		if (isDestroyed.get()) {
			Vlog.w(LOG_TAG, "Cannot show ad because it has already been destroyed");
			SdkEventHandler.adFailedToStart(adListener, this, Reason.INVALID_STATE);
			return;
		}
    	synchronized (lock) {
			if (adController != null) {
				adController.startAd();
			} else {
				Vlog.w(LOG_TAG, "Cannot show ad because it has already been destroyed");
	        	SdkEventHandler.adFailedToStart(adListener, this, Reason.INVALID_STATE);
			}
    	}
	}
	
	/**
	 * Cleanly destroy the ValvonexDigitalAudio
	 * 
	 */
	public void destroy() {
		// Marks the view destroyed immediately. Teardown is posted to the main looper so views are
		// changed only on the UI thread.
		isDestroyed.set(true);
		Vlog.v(LOG_TAG, "Destroying ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
	        @Override
	        public void run() {
	        	removeAllViews();
	        	synchronized (lock) {
		        	// Cleared together with the controller under the same lock, so later calls
		        	// find both gone.
		        	adListener = null;
					if (adController != null) {
						adController.destroy();
						adController = null;
					}
	        	}
            	if (getParent() != null && getParent() instanceof ViewGroup) {
            		((ViewGroup) getParent()).removeView(ValvonexDigitalAudio.this);
            	}
	        }
	    });
	}
	
}
