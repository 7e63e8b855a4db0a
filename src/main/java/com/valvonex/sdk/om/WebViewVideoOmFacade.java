/*
 * Measures VAST video rendered inside a WebView, where the creative's JavaScript reports both
 * impressions and media events. This class only creates and starts the session for the WebView.
 * The loaded and shown hooks are left empty, and the inherited video hooks stay no-ops, because
 * the session configuration gives those events to JavaScript.
 */
package com.valvonex.sdk.om;

import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.vrtcal.adsession.AdEvents;
import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.iab.omid.library.vrtcal.adsession.AdSessionConfiguration;
import com.iab.omid.library.vrtcal.adsession.AdSessionContext;
import com.iab.omid.library.vrtcal.adsession.CreativeType;
import com.iab.omid.library.vrtcal.adsession.ImpressionType;
import com.iab.omid.library.vrtcal.adsession.Owner;
import com.iab.omid.library.vrtcal.adsession.Partner;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class WebViewVideoOmFacade extends AbstractOmFacade {
    private static final String LOG_TAG = "WebViewVideoOmFacade";

    protected WebViewVideoOmFacade(String partnerName, String omSdkUrl) {
        super(partnerName, omSdkUrl);
    }

    @Override
    public void onAdViewReady(View adView) {
        Vlog.v(LOG_TAG, "onAdViewReady() called");

        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot process onAdViewReady() because OM SDK is not active");
            return;
        }

        // Without a WebView no session is created, and the inherited close-button and resize
        // handlers then only log that adSession is null.
        if (!(adView instanceof WebView)) {
            Vlog.d(LOG_TAG, "Cannot process onAdViewReady() because adView is not a WebView");
            return;
        }

        FutureTask createAdSessionTask = new FutureTask<>(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    Partner partner = Partner.createPartner(partnerName, "2.1.4");

                    // Creative type, impression type and both owners are all left to the
                    // JavaScript side, which is why the native event hooks in this class send
                    // nothing. The final flag is false.
                    AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                            CreativeType.DEFINED_BY_JAVASCRIPT,
                            ImpressionType.DEFINED_BY_JAVASCRIPT,
                            Owner.JAVASCRIPT,
                            Owner.JAVASCRIPT,
                            false);

                    AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                            partner,
                            (WebView) adView,
                            "",
                            "");

                    // Unlike the display facade, adEvents is created before start here, all within
                    // one lock hold with session creation and registration.
                    synchronized (sessionLock) {
                        adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
                        adSession.registerAdView(adView);

                        adEvents = AdEvents.createAdEvents(adSession);

                        adSession.start();
                    }

                    Vlog.v(LOG_TAG, "OM WebView video ad session created and started");
                } catch (Exception ex) {
                    Vlog.d(LOG_TAG, "Exception creating OM WebView video ad session: " + ex.toString());
                }

                return null;
            }
        });

        // The task runs through Util.runOnUiThread with a limit of 500 and null as the third
        // argument, and the result is ignored.
        Util.runOnUiThread(createAdSessionTask, 500, null);
    }

    /**
     * No native impression is reported, because the JavaScript owner handles impressions.
     */
    @Override
    protected void onAdShown() {
        // EMPTY
    }

    /**
     * The loaded event, including any video offset, is left to the creative's JavaScript.
     */
    @Override
    public void onAdLoaded(Float videoOffset) {
        // EMPTY
    }
}
