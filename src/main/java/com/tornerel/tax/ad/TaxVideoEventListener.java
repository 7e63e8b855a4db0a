/*
 * Bridges touch, page and navigation events from a VideoEventDispatcher into a TaxVideoActivity,
 * mutating the activity's touched and pageLoaded flags and its click bookkeeping. onClicked stores
 * the last touch so that a later onJump can credit the click. When the activity defers clicks,
 * each click is queued as JSON and handled and reported only once a jump occurs. onPrepared starts
 * OM measurement for HTML content, and onJump decides whether a navigation is handled here or let
 * through.
 */
package com.tornerel.tax.ad;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxVideoEventListener implements VideoEventDispatcher.VideoEventCallback {
    public final TaxVideoActivity activity;
    public final ResponseAd adInfo;
    /**
     * Last touch from onClicked, read by onJump; both are null until the first click.
     */
    public TouchPoint touchInfo;
    public TouchTimes timeInfo;

    public TaxVideoEventListener(TaxVideoActivity taxVideoActivity, ResponseAd adInfo) {
        activity = taxVideoActivity;
        this.adInfo = adInfo;
        touchInfo = null;
        timeInfo = null;
    }

    @Override
    public void onTouchDown(TouchPoint touchPoint, TouchTimes touchTimes) {
        // Any touch-down counts as user interaction; onJump treats navigation before it as not
        // user-initiated.
        activity.touched = true;
    }

    @Override
    public void onPrepared() {
        ResponseAd info = activity.responseAd;
        // OM setup runs only when renderType is 7 and admType is "html" in any letter case; other
        // content gets no session.
        if (info != null && info.renderType == 7 && "html".equalsIgnoreCase(info.admType)) {
            try {
                // Each later step needs the session created here, and events exist only after the
                // session starts. Throwable is caught so measurement failures go to trackOmError
                // instead of escaping preparation.
                activity.omSession = AdRequestHelper.createOmSession(TorneRelAds.getContext(), activity.eventDispatcher, "", CreativeType.HTML_DISPLAY, activity.eventTracker, false);
                if (activity.omSession != null) {
                    AdRequestHelper.registerOmView(activity.omSession, activity.eventDispatcher, activity.eventTracker, false);
                    AdRequestHelper.startOmSession(activity.omSession, activity.eventTracker, false);
                    activity.omEvents = AdRequestHelper.createOmEvents(activity.omSession, activity.eventTracker, false);
                    AdRequestHelper.reportOmLoaded(activity.omEvents, activity.eventTracker, false);
                    AdRequestHelper.reportOmImpression(activity.omEvents, activity.eventTracker, false);
                }
            } catch (Throwable e) {
                EventTracker eventTracker = activity.eventTracker;
                if (eventTracker != null) {
                    eventTracker.trackOmError(e.getMessage(), false);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onClicked(TouchPoint touchPoint, TouchTimes touchTimes) {
        Log.v("TaxVideoActivity", "onClicked");
        touchInfo = touchPoint;
        timeInfo = touchTimes;
        // In deferred mode the click is not validated or handled here; its coordinates and times
        // are queued in pendingClicks, and onJump handles the stored touch later.
        if (activity.deferClicks) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("down_x", touchPoint.downX);
                jsonObject.put("down_y", touchPoint.downY);
                jsonObject.put("up_x", touchPoint.upX);
                jsonObject.put("up_y", touchPoint.upY);
                jsonObject.put("down_time", touchTimes.downTime);
                jsonObject.put("up_time", touchTimes.upTime);
                jsonObject.put("down_ts", touchTimes.downTs);
                jsonObject.put("up_ts", touchTimes.upTs);
            } catch (Exception e) {
                // ignore
            }
            activity.pendingClicks.put(jsonObject);
        } else {
            // In immediate mode only clicks passing isValidClick are handled, labelled "endcard"
            // for the "vast" format and "adcontent" otherwise.
            if (ClickUtils.isValidClick(activity.bidResponse, touchPoint)) {
                activity.handleClick(touchPoint);
                activity.reportClick(touchPoint, touchTimes, !"vast".equalsIgnoreCase(activity.adFormat) ? "adcontent" :
                        "endcard");
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Once a URL marks the page ready, the flag stays true for later loads.
        if (!activity.pageLoaded) {
            activity.pageLoaded = ClickUtils.isPageReady(url);
        }
    }

    @Override
    public boolean onJump(String url) {
        LogUtil.v("TaxVideoActivity", "onJump :" + url);
        boolean jump = false;
        // True only when every link in the chain is non-null and jumpMode equals 1.
        boolean hasEndCard = (activity.bidResponse != null
                && activity.bidResponse.ext != null
                && activity.bidResponse.ext.settings != null
                && activity.bidResponse.ext.settings.jumpMode == 1);
        if (!TextUtils.isEmpty(url)) {
            if (activity.touched) {
                if (activity.deferClicks) {
                    activity.handleClick(touchInfo);
                    activity.reportClick(touchInfo, timeInfo, !"vast"
                            .equalsIgnoreCase(activity.adFormat) ? "adcontent" : "endcard");
                }

                TaxVideoActivity.trackJumpClick(activity, touchInfo, timeInfo, "vast".equalsIgnoreCase(
                        activity.adFormat) ? "endcard" : "adcontent");
            }
            // Navigation is handled here when the user has touched or jumpMode is not 1. An
            // untouched jump with jumpMode 1 is skipped and jump stays false.
            if (activity.touched || !hasEndCard) {
                AdSessionResult adSessionResult = AdRequestHelper.handleJump(activity, activity.eventDispatcher,
                        url, activity.responseAd.clickConfig, activity.responseAd.clickOptions, activity.bidResponse,
                        activity.adRequest, activity.touched, activity.jumpExtras);
                if (activity.eventTracker != null) {
                    activity.eventTracker.trackJump(adSessionResult);
                }
                jump = adSessionResult.isHandled();
            }

            // Untouched jumps are reported with the markup, whether the jump was handled, the
            // jumpMode flag and show_type 1.
            if (!activity.touched && activity.jumpReporter != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("html", adInfo.markup);
                    jsonObject.put("h", jump);
                    jsonObject.put("v", hasEndCard);
                    jsonObject.put("show_type", 1);
                } catch (JSONException e) {
                }

                activity.jumpReporter.report(jsonObject, this.adInfo.markup);
            }

            return !hasEndCard || activity.touched || url.startsWith("http") || jump ? jump : true;
        }

        // A null or empty URL returns false without changing any state.
        return false;
    }
}
