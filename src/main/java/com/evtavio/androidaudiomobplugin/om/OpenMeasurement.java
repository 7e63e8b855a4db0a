/*
 * Wraps the OM SDK for one audio ad, with calls in this order. start activates the SDK and stores
 * the service script. registerVerificationNode adds vendor scripts. startMeasurement opens a
 * native audio session over a blank placeholder view. recordEvent forwards numbered media events,
 * and stopMeasurement finishes the session. Each step checks the state an earlier step left behind
 * (serviceScript, adSession, mediaEvents) and returns false when that state is missing. The vendor
 * list is cleared only by start, so vendors carry over to any later measurement begun before the
 * next start.
 */
package com.evtavio.androidaudiomobplugin.om;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.vrtcal.Omid;
import com.iab.omid.library.vrtcal.adsession.AdEvents;
import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.iab.omid.library.vrtcal.adsession.AdSessionConfiguration;
import com.iab.omid.library.vrtcal.adsession.AdSessionContext;
import com.iab.omid.library.vrtcal.adsession.CreativeType;
import com.iab.omid.library.vrtcal.adsession.ImpressionType;
import com.iab.omid.library.vrtcal.adsession.Owner;
import com.iab.omid.library.vrtcal.adsession.Partner;
import com.iab.omid.library.vrtcal.adsession.VerificationScriptResource;
import com.iab.omid.library.vrtcal.adsession.media.MediaEvents;
import com.iab.omid.library.vrtcal.adsession.media.Position;
import com.iab.omid.library.vrtcal.adsession.media.VastProperties;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Open Measurement of one audio ad: the OM SDK is activated with the OM service script, the verification
 * vendors are registered, then a native audio session measures the ad from start to stop. Each call tells
 * whether it succeeded.
 */
public class OpenMeasurement {
    private static final String TAG = "EvtavioOM";
    private static final String PARTNER_NAME = "Evtavio";
    /**
     * Reported to OMID as the integration partner in every session context.
     */
    private static final String PARTNER_VERSION = "1.0.0";

    /** The media events the game records, by number. */
    public static final int FIRST_QUARTILE = 0;
    public static final int MIDPOINT = 1;
    public static final int THIRD_QUARTILE = 2;
    public static final int COMPLETE = 3;
    public static final int PAUSE = 4;
    public static final int RESUME = 5;
    public static final int SKIPPED = 6;
    public static final int BUFFER_START = 7;
    public static final int BUFFER_FINISH = 8;

    private Activity activity;
    private String serviceScript;
    /**
     * Filled between start and startMeasurement. stopMeasurement keeps it, so a second measurement
     * after the same start reuses the same vendors.
     */
    private final List<VerificationScriptResource> verificationResources = new ArrayList<>();
    private AdSession adSession;
    private MediaEvents mediaEvents;
    private View adView;

    public boolean start(Activity activity, String jsServiceString) {
        if (activity == null || jsServiceString == null || jsServiceString.isEmpty()) {
            return false;
        }
        try {
            // Activation uses the application context. The stored activity later hosts the
            // placeholder view. The activity and script are stored even when isActive reports
            // false.
            Omid.activate(activity.getApplicationContext());
            this.activity = activity;
            this.serviceScript = jsServiceString;
            verificationResources.clear();
            return Omid.isActive();
        } catch (Exception e) {
            Log.w(TAG, "Cannot activate OM: " + e);
            return false;
        }
    }

    public boolean registerVerificationNode(String jsVendorKeyString, String jsVerificationParamsUrl, String jsVerificationParametersString) {
        // Needs a script stored by start; nothing else is checked here.
        if (serviceScript == null) {
            return false;
        }
        try {
            // A malformed URL throws inside the try, so the call returns false and the node is not
            // added.
            verificationResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    jsVendorKeyString, new URL(jsVerificationParamsUrl), jsVerificationParametersString));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Cannot register verification node: " + e);
            return false;
        }
    }

    public boolean startMeasurement(float assetDuration, int assetPosition, float assetVolume, int viewWidth, int viewHeight) {
        // One session at a time: a second call before stopMeasurement returns false.
        if (serviceScript == null || adSession != null) {
            return false;
        }
        try {
            // The ad's position, by its number in OMID's order (preroll, midroll, postroll, standalone).
            VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.values()[assetPosition]);
            AdSessionContext context = AdSessionContext.createNativeAdSessionContext(
                    Partner.createPartner(PARTNER_NAME, PARTNER_VERSION), serviceScript, verificationResources, null, null);
            // Audio creative whose impression counts when rendering begins. Native code owns both
            // impression and media events, and verification scripts are not isolated.
            AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.AUDIO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false);
            adSession = AdSession.createAdSession(configuration, context);
            // The placeholder draws nothing. It gives the session a viewWidth by viewHeight view
            // on the activity to measure. Adding it changes the view tree, so the call has to run
            // on the activity's UI thread.
            adView = new View(activity);
            activity.addContentView(adView, new ViewGroup.LayoutParams(viewWidth, viewHeight));
            adSession.registerAdView(adView);
            mediaEvents = MediaEvents.createMediaEvents(adSession);
            AdEvents adEvents = AdEvents.createAdEvents(adSession);
            // The session starts first. Loaded with the VAST properties and the impression follow,
            // then the media start with duration and volume.
            adSession.start();
            adEvents.loaded(vastProperties);
            adEvents.impressionOccurred();
            mediaEvents.start(assetDuration, assetVolume);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Cannot start measurement: " + e);
            // Clearing adSession lets a later call try again.
            adSession = null;
            return false;
        }
    }

    public boolean recordEvent(int eventType) {
        if (mediaEvents == null) {
            return false;
        }
        // Numbers outside 0 to 8 return false and record nothing.
        switch (eventType) {
            case FIRST_QUARTILE: mediaEvents.firstQuartile(); return true;
            case MIDPOINT: mediaEvents.midpoint(); return true;
            case THIRD_QUARTILE: mediaEvents.thirdQuartile(); return true;
            case COMPLETE: mediaEvents.complete(); return true;
            case PAUSE: mediaEvents.pause(); return true;
            case RESUME: mediaEvents.resume(); return true;
            case SKIPPED: mediaEvents.skipped(); return true;
            case BUFFER_START: mediaEvents.bufferStart(); return true;
            case BUFFER_FINISH: mediaEvents.bufferFinish(); return true;
            default: return false;
        }
    }

    public boolean stopMeasurement() {
        if (adSession == null) {
            return false;
        }
        // The session finishes before the placeholder is removed. Clearing the three fields lets
        // startMeasurement run again with the same script and vendors.
        adSession.finish();
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adSession = null;
        mediaEvents = null;
        adView = null;
        return true;
    }
}
