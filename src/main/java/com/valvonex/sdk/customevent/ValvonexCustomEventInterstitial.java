/*
 * Parses a JSON settings string into an interstitial renderer, loads it, and later hands it to
 * ValvonexFullScreenActivity through LocalCache. loadInterstitialAd must run before
 * showInterstitialAd, because show reads the context, request id, renderer and close-button flag
 * that load stores in fields. One renderer listener sends load results to the load listener given
 * to load, and sends render-time events to whichever show listener the field holds when each event
 * arrives. destroy tears down the renderer, cancels and uncaches the activity entry under this
 * instance's key, and clears the listener and context.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexFullScreenActivity;
import com.valvonex.sdk.ad.AdRenderer;
import com.valvonex.sdk.ad.AdRendererEvent;
import com.valvonex.sdk.ad.AdRendererFactory;
import com.valvonex.sdk.ad.AdRendererListener;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.ad.ZoneType;
import com.valvonex.sdk.util.LocalCache;
import com.valvonex.sdk.util.Vlog;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interstitial custom event: it builds a renderer from JSON settings and shows it in
 * ValvonexFullScreenActivity. Render-time events reach the show listener only between
 * showInterstitialAd() and destroy().
 */
public class ValvonexCustomEventInterstitial implements CustomEventInterstitial {
    private static final String LOG_TAG = "ValvonexCustomEventInterstitial";

    /**
     * Private, so instances come only from getInstance.
     */
    private ValvonexCustomEventInterstitial() {}

    private Context context = null;
    private AdRenderer adRenderer = null;
    private CustomEventShowListener customEventShowListener = null;
    private String requestId;
    /**
     * Fixed for the life of the instance, so every show passes the activity the same key, and
     * destroy looks up and removes the LocalCache entry under that same key.
     */
    private String fullScreenActivityCacheKey = UUID.randomUUID().toString();
    /**
     * Read from the settings in load and forwarded to the activity as an extra in show. It stays
     * false unless the settings set it.
     */
    private boolean suppressCloseButton = false;

    /**
     * Returns a new instance on every call. The argument is not read here.
     */
    public static ValvonexCustomEventInterstitial getInstance(String id) {
        return new ValvonexCustomEventInterstitial();
    }

    @Override
    public void loadInterstitialAd(Context context,
                                   final CustomEventLoadListener customEventLoadListener,
                                   String id,
                                   Map<String, Object> map,
                                   String data) {
        this.context = context;
        // The cast is unchecked, so a non-String value under this key throws ClassCastException. A
        // missing key leaves requestId null.
        requestId = (String) map.get("valvonexRequestId");

        JSONObject jData;
        try {
            // The settings arrive in the id argument, not in data. Text that is not a JSON object
            // ends the load with INVALID_AD_CONTENT.
            jData = new JSONObject(id);
        } catch (JSONException e) {
            Vlog.w(LOG_TAG, "Cannot parse custom event data " + id);
            e.printStackTrace();
            customEventLoadListener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }

        final ZoneType zoneType = ZoneType.getByValue(jData.optString("zoneType"));
        // A null from getByValue fails the load as INTERNAL_SDK, not INVALID_AD_CONTENT.
        if (zoneType == null) {
            Vlog.w(LOG_TAG, "Cannot load custom event because zone type cannot be determined");
            customEventLoadListener.onAdFailedToLoad(Reason.INTERNAL_SDK);
            return;
        }

        AdRendererListener adRendererListener = new AdRendererListener() {
            @Override
            public void onEvent(AdRendererEvent event) {
                Vlog.v(LOG_TAG, "Renderer onEvent() called, with event " + event.getType());
                // Event types not listed here are ignored. Load events use the listener captured
                // from this call, while the other events check the field at event time.
                switch (event.getType()) {
                    case LOADED:
                        customEventLoadListener.onAdLoaded();
                        break;
                    case FAILED_TO_LOAD:
                        customEventLoadListener.onAdFailedToLoad(event.getReason());
                        break;
                    case RENDERED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdShown();
                        }
                        break;
                    case FAILED_TO_RENDER:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdFailedToShow(event.getReason());
                        }
                        break;
                    case CLICKED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdClicked();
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
                    case DISMISSED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdDismissed();
                        }
                        break;
                }
            }
        };

        String creative = jData.optString("creative", "");
        // optDouble falls back to 320 when a size is missing or not numeric, and the double is
        // narrowed to float.
        float adWidth = (float) jData.optDouble("adWidth", 320.0);
        float adHeight = (float) jData.optDouble("adHeight", 320.0);
        boolean omEnabled = jData.optBoolean("isOmEnabled", false);
        String omPartnerName = jData.optString("omPartnerName", "");
        String omSdkUrl = jData.optString("omSdkUrl", "");
        // Defaults to 0 when absent.
        long customJsPassbackTimeout = jData.optLong("customJsPassbackTimeout", 0L);
        suppressCloseButton = jData.optBoolean("suppressCloseButton", false);

        adRenderer = AdRendererFactory.getAdRenderer(context,
                                                     requestId,
                                                     zoneType,
                                                     AdType.INTERSTITIAL,
                                                     creative,
                                                     adWidth,
                                                     adHeight,
                                                     omEnabled,
                                                     omPartnerName,
                                                     omSdkUrl,
                                                     adRendererListener,
                                                     customJsPassbackTimeout);
        // When the factory returns null, the load fails with INVALID_AD_CONTENT and adRenderer
        // stays null.
        if (adRenderer == null) {
            Vlog.w(LOG_TAG, "AdRendererFactory returned null for zone type " + zoneType);
            customEventLoadListener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }

        // The outcome comes back through adRendererListener as LOADED or FAILED_TO_LOAD, not as a
        // return value.
        adRenderer.load();
    }

    @Override
    public void showInterstitialAd(CustomEventShowListener customEventShowListener) {
        this.customEventShowListener = customEventShowListener;

        // A new key on each call, so showing twice caches the same renderer under two keys. The
        // activity receives the key as the rendererCacheKey extra.
        String cacheKey = UUID.randomUUID().toString();
        LocalCache.put(cacheKey, adRenderer);
        Intent startIntent = new Intent(context, ValvonexFullScreenActivity.class);
        startIntent.putExtra("requestId", requestId);
        startIntent.putExtra("rendererCacheKey", cacheKey);
        startIntent.putExtra("fullScreenActivityCacheKey", fullScreenActivityCacheKey);
        startIntent.putExtra("suppressCloseButton", suppressCloseButton);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivityWithLog(context, startIntent);
    }

    @Override
    public void destroy() {
        Vlog.v(LOG_TAG, "Destroying ValvonexCustomEventInterstitial");

        // The null check covers destroy running before load, after a load that returned early, or
        // a second time.
        if (adRenderer != null) {
            adRenderer.destroyRenderer();
            adRenderer = null;
        }

        // The entry under this key is cancelled only if it is a ValvonexFullScreenActivity. It is
        // removed from the cache in every case.
        if (LocalCache.get(fullScreenActivityCacheKey) != null &&
                LocalCache.get(fullScreenActivityCacheKey) instanceof ValvonexFullScreenActivity) {
            ((ValvonexFullScreenActivity) LocalCache.get(fullScreenActivityCacheKey)).cancelActivity();
        }
        LocalCache.remove(fullScreenActivityCacheKey);

        // With the field null, later renderer events are no longer passed to the caller's show
        // listener.
        customEventShowListener = null;
        context = null;
    }

    // Logs the call through SafeDK, then starts the activity if an intent was given
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
