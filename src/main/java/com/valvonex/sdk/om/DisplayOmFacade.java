/*
 * Measures HTML display ads, where this native code, not the creative's script, reports the loaded
 * and impression events. onAdViewReady builds and starts a session for the ad's WebView.
 * onAdLoaded and onAdShown then send events through the adEvents that the session setup created.
 * All three do their work in tasks run through Util.runOnUiThread, and they return early when
 * measurement is inactive. If the session was never created, for example because the view was not
 * a WebView, the event tasks find adEvents null and only log.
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

public class DisplayOmFacade extends AbstractOmFacade {
    private static final String LOG_TAG = "DisplayOmFacade";

    protected DisplayOmFacade(String partnerName, String omSdkUrl) {
        super(partnerName, omSdkUrl);
    }

    @Override
    protected void onAdViewReady(final View adView) {
        Vlog.v(LOG_TAG, "onAdViewReady() called");

        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot process onAdViewReady() because OM is not active");
            return;
        }

        // Only a WebView can back an HTML session context. Any other view leaves adSession and
        // adEvents null, which turns the later event calls into logged no-ops.
        if (!(adView instanceof WebView)) {
            Vlog.d(LOG_TAG, "Cannot process onAdViewReady() because adView is not a WebView");
            return;
        }

        FutureTask createAdSessionTask = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Builds the partner identity from the name given at construction and a fixed
                    // version string.
                    Partner partner = Partner.createPartner(partnerName, "2.1.4");

                    // Impressions are owned by the native side and begin when the ad starts to
                    // render. Media events have no owner because display ads carry no video. The
                    // final flag is false.
                    AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                            CreativeType.HTML_DISPLAY,
                            ImpressionType.BEGIN_TO_RENDER,
                            Owner.NATIVE,
                            Owner.NONE,
                            false);

                    // The empty strings are passed as the content URL and custom reference data
                    // arguments.
                    AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                            partner,
                            (WebView) adView,
                            "",
                            "");

                    // The session is created, registered, started and its AdEvents obtained under
                    // one lock hold, so no callback sees a half-built session.
                    synchronized (sessionLock) {
                        adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

                        adSession.registerAdView(adView);

                        adSession.start();

                        // adEvents is taken after start. Until this line runs, onAdLoaded and
                        // onAdShown only log that adEvents is null.
                        adEvents = AdEvents.createAdEvents(adSession);
                    }

                    Vlog.v(LOG_TAG, "OM display HTML ad session created");
                } catch (Exception ex) {
                    // Any failure in the steps above leaves whatever the fields held before this
                    // call and is only logged.
                    Vlog.d(LOG_TAG, "Exception creating OM display HTML ad session: " + ex.toString());
                }

                return null;
            }
        });

        // The task runs through Util.runOnUiThread with a limit of 500 and null as the third
        // argument. The return value is ignored.
        Util.runOnUiThread(createAdSessionTask, 500, null);
    }

    @Override
    public void onAdLoaded(Float videoOffset) {
        Vlog.v(LOG_TAG, "onAdLoaded() called");

        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot process onAdLoaded() because OM is not active");
            return;
        }

        FutureTask addAdLoadedTask = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    synchronized (sessionLock) {
                        if (adEvents != null) {
                            adEvents.loaded();

                            Vlog.v(LOG_TAG, "OM loaded event added");
                        } else {
                            Vlog.d(LOG_TAG, "Cannot add OM loaded event because adEvents is null");
                        }
                    }
                } catch (Exception ex) {
                    Vlog.d(LOG_TAG, "Exception adding OM loaded event: " + ex.toString());
                }

                return null;
            }
        });

        Util.runOnUiThread(addAdLoadedTask, 500, null);
    }

    @Override
    public void onAdShown() {
        Vlog.v(LOG_TAG, "onAdShown() called");

        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot process onAdShown() because OM is not active");
            return;
        }

        FutureTask addImpressionTask = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    synchronized (sessionLock) {
                        if (adEvents != null) {
                            adEvents.impressionOccurred();

                            Vlog.v(LOG_TAG, "OM impression event added");
                        } else {
                            Vlog.d(LOG_TAG, "Cannot add OM impression event because adEvents is null");
                        }
                    }
                } catch (Exception ex) {
                    Vlog.d(LOG_TAG, "Exception adding OM impression event: " + ex.toString());
                }

                return null;
            }
        });

        Util.runOnUiThread(addImpressionTask, 500, null);
    }
}
