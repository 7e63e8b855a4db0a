/*
 * Loads and shows a banner through an AdRenderer built from the JSON custom event data.
 * loadBannerAd parses the data and resolves the zone type. It then creates the renderer with a
 * listener that maps renderer events onto the load listener and, after showBannerAd, onto the show
 * listener, and starts loading. showBannerAd supplies the container and starts the renderer, and
 * the rendered view is added to that container on the main thread. Each getInstance call creates a
 * new object, so each ad keeps its own state.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ad.AdRenderer;
import com.valvonex.sdk.ad.AdRendererEvent;
import com.valvonex.sdk.ad.AdRendererFactory;
import com.valvonex.sdk.ad.AdRendererListener;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.ad.ZoneType;
import com.valvonex.sdk.util.Vlog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom event that loads a banner through an AdRenderer built from the JSON
 * custom event data, and places the rendered view in the banner view once shown.
 * @hide
 */
public class ValvonexCustomEventBanner implements CustomEventBanner {
	private static final String LOG_TAG = "ValvonexCustomEventBanner";

	/**
	 * Created in loadBannerAd. showBannerAd and the RENDERED handler dereference it, so show must
	 * follow a load that reached the factory successfully.
	 */
	private AdRenderer adRenderer = null;
	private String requestId;
	/**
	 * Container set by showBannerAd. The renderer's view is added to it, and destroy empties it.
	 */
	private ViewGroup bannerView = null;
	private CustomEventShowListener customEventShowListener = null;

	private ValvonexCustomEventBanner() {
	}

	public static ValvonexCustomEventBanner getInstance(String id) {
		return new ValvonexCustomEventBanner();
	}

	@Override
	public void loadBannerAd(Context context, final CustomEventLoadListener customEventLoadListener, String data, Map<String, Object> localExtras, String audioMuted) {
		// localExtras must be non-null. A missing "valvonexRequestId" passes a null request id to
		// the renderer.
		requestId = (String) localExtras.get("valvonexRequestId");
		JSONObject customEventJSON;
		try {
			customEventJSON = new JSONObject(data);
		} catch (JSONException e) {
			Vlog.w(LOG_TAG, "Cannot parse custom event data " + data);
			customEventLoadListener.onAdFailedToLoad(Reason.INTERNAL_SDK);
			return;
		}

		// optString gives an empty string for a missing key. Any value that getByValue maps to
		// null fails the load as an internal error.
		ZoneType zoneType = ZoneType.getByValue(customEventJSON.optString("zoneType"));
		if (zoneType == null) {
			Vlog.w(LOG_TAG, "Cannot load custom event because zone type cannot be determined");
			customEventLoadListener.onAdFailedToLoad(Reason.INTERNAL_SDK);
			return;
		}

		// Load events go to the final load listener captured here. Show-side events go through the
		// field, so those arriving before showBannerAd or after destroy are dropped.
		AdRendererListener listener = new AdRendererListener() {
			@Override
			public void onEvent(AdRendererEvent adRendererEvent) {
				Vlog.v(LOG_TAG, "Renderer onEvent() called, with event " + adRendererEvent.getType());
				switch (adRendererEvent.getType()) {
					case LOADED:
						customEventLoadListener.onAdLoaded();
						break;
					case FAILED_TO_LOAD:
						customEventLoadListener.onAdFailedToLoad(adRendererEvent.getReason());
						break;
					case RENDERED:
						// View changes must run on the main thread, so adding the view and
						// reporting shown are posted there. The container is read when the
						// runnable runs, not when the event fires.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (bannerView != null) {
									bannerView.addView(adRenderer.getView());
								}

								if (customEventShowListener != null) {
									customEventShowListener.onAdShown();
								}
							}
						});
						break;
					case FAILED_TO_RENDER:
						if (customEventShowListener != null) {
							customEventShowListener.onAdFailedToShow(adRendererEvent.getReason());
						}
						break;
					case CLICKED:
						if (customEventShowListener != null) {
							customEventShowListener.onAdClicked();
						}
						break;
					case EXPANDED:
						if (customEventShowListener != null) {
							customEventShowListener.onAdExpanded();
						}
						break;
					case COLLAPSED:
						if (customEventShowListener != null) {
							customEventShowListener.onAdCollapsed();
						}
						break;
					case VIDEO_STARTED:
						if (customEventShowListener != null) {
							customEventShowListener.onAdVideoStarted();
						}
						break;
					case VIDEO_COMPLETED:
						if (customEventShowListener != null) {
							customEventShowListener.onAdVideoCompleted();
						}
						break;
					default:
						break;
				}
			}
		};

		// Missing keys fall back to defaults: an empty creative, open measurement off with empty
		// partner and URL, and a passback timeout of 0.
		String creative = customEventJSON.optString("creative", "");
		float adWidth = (float) customEventJSON.optDouble("adWidth", 320);
		float adHeight = (float) customEventJSON.optDouble("adHeight", 320);
		boolean openMeasurementEnabled = customEventJSON.optBoolean("isOmEnabled", false);
		String openMeasurementPartnerName = customEventJSON.optString("omPartnerName", "");
		String openMeasurementSdkUrl = customEventJSON.optString("omSdkUrl", "");
		long customJsPassbackTimeout = customEventJSON.optLong("customJsPassbackTimeout", 0);
		adRenderer = AdRendererFactory.getAdRenderer(context, requestId, zoneType, AdType.BANNER, creative, adWidth, adHeight, openMeasurementEnabled, openMeasurementPartnerName, openMeasurementSdkUrl, listener, customJsPassbackTimeout);
		// A null result means the factory built no renderer for this zone type, which is reported
		// as invalid ad content rather than an internal error.
		if (adRenderer == null) {
			Vlog.w(LOG_TAG, "AdRendererFactory returned null for zone type " + zoneType);
			customEventLoadListener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
			return;
		}
		adRenderer.load();
	}

	@Override
	public void showBannerAd(ViewGroup bannerView, CustomEventShowListener customEventShowListener) {
		this.bannerView = bannerView;
		this.customEventShowListener = customEventShowListener;
		// Rendering begins here. RENDERED or FAILED_TO_RENDER then reaches the listener stored
		// just above.
		adRenderer.start();
	}

	@Override
	public void destroy() {
		Vlog.v(LOG_TAG, "Destroying ValvonexCustomEventBanner");

		// Posted to the main looper so removing views happens on the UI thread. It also runs after
		// any RENDERED runnable already queued there. Until it runs, the fields stay set.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bannerView != null) {
					bannerView.removeAllViews();
					bannerView = null;
				}
				if (adRenderer != null) {
					adRenderer.destroyRenderer();
					adRenderer = null;
				}
				customEventShowListener = null;
			}
		});
	}
}
