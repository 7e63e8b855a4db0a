/*
 * Builds a VAST video banner from two levels of JSON. The outer object gives the zone type and
 * size, and its customEventData string holds a second object with the video URL, sound flag,
 * tracker arrays and click and end-card URLs. These fill a Vast model that VideoViewVastAdRenderer
 * loads, and load results go to the listener passed to loadBannerAd. showBannerAd must follow a
 * load that built the renderer: it starts the renderer and posts the renderer's view into the
 * given container on the main thread. destroy clears the container, renderer and listener in one
 * main-thread task.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ad.AdRenderer;
import com.valvonex.sdk.ad.AdRendererEvent;
import com.valvonex.sdk.ad.AdRendererListener;
import com.valvonex.sdk.ad.AdType;
import com.valvonex.sdk.ad.VideoViewVastAdRenderer;
import com.valvonex.sdk.ad.ZoneType;
import com.valvonex.sdk.model.Vast;
import com.valvonex.sdk.model.VastTrackerEvent;
import com.valvonex.sdk.util.Vlog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValvonexVideoViewVastCustomEventBanner implements CustomEventBanner {
    private static final String LOG_TAG = "ValvonexVideoViewVastCustomEventBanner";

    private ValvonexVideoViewVastCustomEventBanner() {}

    private AdRenderer adRenderer = null;
    private ViewGroup bannerView = null;
    private CustomEventShowListener customEventShowListener = null;

    /**
     * Returns a new instance on every call. The argument is not read here.
     */
    public static ValvonexVideoViewVastCustomEventBanner getInstance(String id) {
        return new ValvonexVideoViewVastCustomEventBanner();
    }

    @Override
    public void loadBannerAd(Context context,
                             final CustomEventLoadListener customEventLoadListener,
                             String id,
                             Map<String, Object> map,
                             String data) {
        JSONObject jData;
        try {
            // The settings arrive in id. Text that is not a JSON object fails the load with
            // INVALID_AD_CONTENT.
            jData = new JSONObject(id);
        } catch (JSONException e) {
            Vlog.i(LOG_TAG, "Cannot load ad because data string cannot be parsed: " + id);
            customEventLoadListener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }

        final ZoneType zoneType = ZoneType.getByValue(jData.optString("zoneType"));
        // Only VAST and DAAST pass. A null from getByValue also fails here, because null equals
        // neither value.
        if (zoneType != ZoneType.VAST && zoneType != ZoneType.DAAST) {
            Vlog.w(LOG_TAG, "Cannot load custom event because zone type is not VAST");
            customEventLoadListener.onAdFailedToLoad(Reason.INTERNAL_SDK);
            return;
        }

        AdRendererListener adRendererListener = new AdRendererListener() {
            @Override
            public void onEvent(AdRendererEvent event) {
                Vlog.v(LOG_TAG, "Renderer onEvent() called, with event " + event.getType());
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
                        // On a render failure the container is emptied first, so the failed view
                        // does not stay in the banner. Only then is the show listener told.
                        if (bannerView != null) {
                            bannerView.removeAllViews();
                        }
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdFailedToShow(event.getReason());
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
                }
            }
        };

        float adWidth = (float) jData.optDouble("adWidth", 320.0);
        float adHeight = (float) jData.optDouble("adHeight", 320.0);
        // This value is a JSON object stored as a string, so it is parsed a second time below.
        // When the key is absent, the empty default is not a JSON object and the load fails with
        // INVALID_AD_CONTENT.
        String customEventData = jData.optString("customEventData", "");

        JSONObject jCustomEventData;
        try {
            jCustomEventData = new JSONObject(customEventData);
        } catch (JSONException e) {
            Vlog.i(LOG_TAG, "Cannot load ad because custom event data '" + customEventData + "' " +
                    "cannot be parsed: " + e.toString());
            customEventLoadListener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }

        Vast vast = new Vast();

        try {
            // getString throws when the key is missing, so video_url is the only required inner
            // field. The broad catch also covers any failure from Uri.parse or setVideoUrl.
            vast.setVideoUrl(Uri.parse(jCustomEventData.getString("video_url")));
        } catch (Exception e) {
            Vlog.i(LOG_TAG, "Cannot load VAST ad because a required attribute cannot be parsed: " +
                    e.toString());
            customEventLoadListener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }

        // Sound is on only when the value is the integer 1. A value of 0, a missing key, or any
        // other value means off.
        vast.setIsSoundOn(jCustomEventData.optInt("sound_on", 0) == 1);

        // One entry is added per tracker key, at fractions 0, 0.25, 0.5, 0.75 and 1 for start, q1,
        // q2, q3 and complete. optJSONArray gives null for a missing or non-array key. Each add
        // has its own try, so a constructor failure drops only that entry and the list ends with
        // zero to five entries.
        List<VastTrackerEvent> trackerEventList = new ArrayList<>();

        try {
            trackerEventList.add(new VastTrackerEvent(0f, jCustomEventData.optJSONArray("trackers_start")));
        } catch (Exception e) {
            Vlog.d(LOG_TAG, "Ignoring VAST trackers_start event due to parse error: " + e.toString());
        }

        try {
            trackerEventList.add(new VastTrackerEvent(0.25f, jCustomEventData.optJSONArray("trackers_q1")));
        } catch (Exception e) {
            Vlog.d(LOG_TAG, "Ignoring VAST trackers_q1 event due to parse error: " + e.toString());
        }

        try {
            trackerEventList.add(new VastTrackerEvent(0.5f, jCustomEventData.optJSONArray("trackers_q2")));
        } catch (Exception e) {
            Vlog.d(LOG_TAG, "Ignoring VAST trackers_q2 event due to parse error: " + e.toString());
        }

        try {
            trackerEventList.add(new VastTrackerEvent(0.75f, jCustomEventData.optJSONArray("trackers_q3")));
        } catch (Exception e) {
            Vlog.d(LOG_TAG, "Ignoring VAST trackers_q3 event due to parse error: " + e.toString());
        }

        try {
            trackerEventList.add(new VastTrackerEvent(1f, jCustomEventData.optJSONArray("trackers_complete")));
        } catch (Exception e) {
            Vlog.d(LOG_TAG, "Ignoring VAST trackers_complete event due to parse error: " + e.toString());
        }

        vast.setTrackerEventList(trackerEventList);

        // One click_url feeds both the video and the end-card click-through. When the key is
        // absent, neither is set.
        if (jCustomEventData.has("click_url")) {
            try {
                vast.setVideoClickthroughUrl(Uri.parse(jCustomEventData.optString("click_url")));
                vast.setEndCardClickthroughUrl(Uri.parse(jCustomEventData.optString("click_url")));
            } catch (Exception e) {
                Vlog.d(LOG_TAG, "Cannot parse video click-through URI: " + e.toString());
            }
        }

        // endcard_url is optional. Without it, no end-card URL is set on the model.
        if (jCustomEventData.has("endcard_url")) {
            try {
                vast.setEndCardUrl(Uri.parse(jCustomEventData.optString("endcard_url")));
            } catch (Exception e) {
                Vlog.d(LOG_TAG, "Cannot parse VAST endcard_url URI: " + e.toString());
            }
        }

        // Built directly with AdType.BANNER instead of through AdRendererFactory, and stored in
        // the field that show and destroy use.
        adRenderer = new VideoViewVastAdRenderer(context,
                                                 vast,
                                                 adWidth,
                                                 adHeight,
                                                 AdType.BANNER,
                                                 adRendererListener);
        adRenderer.load();
    }

    @Override
    public void showBannerAd(final ViewGroup bannerView, CustomEventShowListener customEventShowListener) {
        this.bannerView = bannerView;
        this.customEventShowListener = customEventShowListener;

        // Precondition: load must have reached the renderer constructor. After a load that
        // returned early, adRenderer is still null here.
        adRenderer.start();

        // View changes belong on the main thread, so the add is posted there. The renderer is
        // started before its view is attached, and adRenderer is read when the task runs, not when
        // it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bannerView.addView(adRenderer.getView());
            }
        });
    }

    @Override
    public void destroy() {
        Vlog.v(LOG_TAG, "Destroying ValvonexVideoViewVastCustomEventBanner");

        // Both teardown and the add from show are posted without delay to the main looper, so an
        // add that is already queued runs before this cleanup. The fields keep their values until
        // this task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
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
