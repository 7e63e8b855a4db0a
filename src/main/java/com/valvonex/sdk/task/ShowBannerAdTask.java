/*
 * Shows a loaded banner through its custom event as a background task bounded by the configured
 * show timeout. doWork hands the custom event a show listener. Only onAdShown and onAdFailedToShow
 * set the task result; clicks, expansion, collapse and video events are relayed to the app
 * listener through SdkEventHandler. doDestroy clears the three fields, so doWork run after it
 * fails with INVALID_STATE.
 */
package com.valvonex.sdk.task;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.customevent.CustomEventBanner;
import com.valvonex.sdk.customevent.CustomEventShowListener;
import com.valvonex.sdk.exception.ValvonexException;
import com.valvonex.sdk.util.Config;
import com.valvonex.sdk.util.SdkEventHandler;
import com.valvonex.sdk.util.Vlog;

public class ShowBannerAdTask extends BackgroundTask<Void> {
    private static final String LOG_TAG = "ShowBannerAdTask";

    private CustomEventBanner customEvent;
    private ValvonexBanner banner;
    private ValvonexBannerListener adListener;

    public ShowBannerAdTask(CustomEventBanner customEvent, ValvonexBanner banner, ValvonexBannerListener adListener) {
        super(LOG_TAG);
        this.customEvent = customEvent;
        this.banner = banner;
        this.adListener = adListener;
        // Reads the value from Config at construction time, so a later Config.parse does not
        // change this task's timeout.
        withTimeout(Config.getShowAdTimeout());
    }

    @Override
    protected void doWork() throws ValvonexException {
        // Null here means doDestroy already ran, hence the "already destroyed" message.
        if (banner == null || customEvent == null) {
            throw new TaskFailureException(Reason.INVALID_STATE,
                    "Cannot show ad because it is already destroyed");
        }
        // doWork sets no result itself; the task completes only when the custom event calls one of
        // the two result callbacks below.
        CustomEventShowListener listener = new CustomEventShowListener() {
            @Override
            public void onAdShown() {
                setResult(TaskResult.ok((Void) null));
            }

            @Override
            public void onAdFailedToShow(Reason reason) {
                setResult(TaskResult.failed(reason,"Custom event failed to show ad"));
            }

            @Override
            public void onAdClicked() {
                Vlog.v(LOG_TAG,"Custom event onAdClicked() called");
                // The fields are read when the event fires, not when the listener was built, so
                // after doDestroy the handler receives nulls.
                SdkEventHandler.adClicked(adListener, banner);
            }

            @Override
            public void onAdExpanded() {
                Vlog.v(LOG_TAG,"Custom event onAdExpanded() called");
                SdkEventHandler.adExpanded(adListener, banner);
            }

            @Override
            public void onAdCollapsed() {
                Vlog.v(LOG_TAG,"Custom event onAdCollapsed() called");
                SdkEventHandler.adCollapsed(adListener, banner);
            }

            @Override
            public void onAdVideoStarted() {
                Vlog.v(LOG_TAG,"Custom event onAdVideoStarted() called");
                SdkEventHandler.adVideoStarted(adListener, banner);
            }

            @Override
            public void onAdVideoCompleted() {
                Vlog.v(LOG_TAG,"Custom event onAdVideoCompleted() called");
                SdkEventHandler.adVideoCompleted(adListener, banner);
            }

            @Override
            public void onAdDismissed() {
                // Dismissal is only logged; it sets no result and reaches no app callback.
                Vlog.v(LOG_TAG,"Custom event onAdDismissed() called");
            }
        };
        try {
            customEvent.showBannerAd(banner, listener);
        } catch (Exception e) {
            throw new TaskFailureException(Reason.CUSTOM_EVENT_ERROR,
                    "Exception calling showAd() on custom event: " + e.toString());
        }
    }

    @Override
    protected void doDestroy() {
        super.doDestroy();
        customEvent = null;
        banner = null;
        adListener = null;
    }
}
