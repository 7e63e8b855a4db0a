package com.valvonex.sdk.ad.mraid;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Receives MraidEventManager's events for one request. Every callback defaults to a no-op, so
 * subclasses override only the events they need.
 */
public abstract class MraidEventListener {
    public void onActivityStackPush(Activity activity) {}

    public void onActivityStackPop(Activity activity) {}

    public void onAdDismissedByAd() {}

    public void onAdDismissedByApp() {}

    public void onExpandedAdCollapsedByAd() {}

    public void onExpandedAdCollapsedByUser() {}

    public void onOrientationRulesChanged(boolean allowOrientationChange, String forceOrientation) {}

    public void onAdViewVisibilityUpdated(Rect rect) {}

    public void onHelperActivityFinished() {}

    public void onShouldPauseBannerRefresh() {}

    public void onShouldResumeBannerRefresh() {}
}
