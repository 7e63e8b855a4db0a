/*
 * Wraps one measurement session per ad and feeds it view, obstruction and teardown events. The
 * constructor downloads the measurement script once per new URL into shared static fields;
 * injectOmSdk later embeds that cached script into ad HTML. Subclasses create adSession and
 * adEvents in onAdViewReady. Later callbacks (close button, resize, view replacement, destroy)
 * read or clear those fields under sessionLock on the main looper. Each public path first checks
 * isOmActive and does nothing while measurement is inactive.
 */
package com.valvonex.sdk.om;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.iab.omid.library.vrtcal.ScriptInjector;
import com.iab.omid.library.vrtcal.adsession.AdEvents;
import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.iab.omid.library.vrtcal.adsession.FriendlyObstructionPurpose;
import com.valvonex.sdk.task.HttpTask;
import com.valvonex.sdk.task.TaskResult;
import com.valvonex.sdk.util.Util;
import com.valvonex.sdk.util.Vlog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class AbstractOmFacade extends OmFacade {
    private static final String LOG_TAG = "AbstractOmFacade";

    /**
     * Serializes constructors so that two facades built at once for the same URL do not both
     * download the script.
     */
    private static final Object omSdkDownloadLock = new Object();

    /**
     * These are static, so they are shared by every facade. lastOmSdkUrl only changes after a
     * successful download, so a failed URL is tried again by the next constructor.
     */
    private static String lastOmSdkUrl = "";
    private static String lastOmSdk = "";

    /**
     * Guards adSession and adEvents, which are written by subclass session setup and destroy and
     * read by the posted callbacks below.
     */
    protected final Object sessionLock = new Object();

    protected String partnerName;

    /**
     * Stays null until a subclass's onAdViewReady succeeds, and becomes null again after destroy.
     * Every reader checks for null first.
     */
    protected AdSession adSession = null;
    protected AdEvents adEvents = null;

    protected AbstractOmFacade(String partnerName, String omSdkUrl) {
        this.partnerName = partnerName;

        // The download runs synchronously on the constructing thread, which blocks until the HTTP
        // task returns a result.
        synchronized (omSdkDownloadLock) {
            // Example: two facades built with the same URL download once. If the second uses a
            // different URL, the download repeats. An empty or null URL skips the download and
            // keeps whatever script is already cached.
            if (!TextUtils.isEmpty(omSdkUrl) && !omSdkUrl.equals(lastOmSdkUrl)) {
                HttpTask httpTask = new HttpTask(omSdkUrl, HttpTask.RequestMethod.GET, null, null);
                httpTask.withTimeout(3000);
                httpTask.run();

                TaskResult taskResult = httpTask.waitForResult();
                httpTask.destroy();

                // On failure both cached fields keep their earlier values, so a previously
                // downloaded script is still used for injection.
                if (taskResult.isOk()) {
                    lastOmSdkUrl = omSdkUrl;
                    lastOmSdk = (String) taskResult.getValue();
                } else {
                    Vlog.d(LOG_TAG, "Unable to download OM JS SDK from " +
                            omSdkUrl + ": " + taskResult.getMessage());
                }
            }
        }
    }

    /**
     * Returns the creative with the cached script embedded. On inactive measurement, no cached
     * script, or an injection exception, it returns the creative unchanged.
     */
    protected String injectOmSdk(String creative) {
        Vlog.v(LOG_TAG, "injectOmSdk() called");

        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot inject OM SDK because OM is not active.  Returning creative unmodified.");
            return creative;
        }

        // The task reads the static lastOmSdk when it runs, not when it is built, so it picks up
        // the latest successful download.
        FutureTask<String> injectOmSdkTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                if (TextUtils.isEmpty(lastOmSdk)) {
                    Vlog.d(LOG_TAG, "Cannot inject OM SDK because it has not been downloaded.  Returning creative unmodified.");

                    return creative;
                }

                try {
                    return ScriptInjector.injectScriptContentIntoHtml(lastOmSdk, creative);
                } catch (Exception ex) {
                    Vlog.d(LOG_TAG, "Exception injecting OM SDK: " + ex.toString() + ".  Returning creative unmodified.");

                    return creative;
                }
            }
        });

        // The task runs through Util.runOnUiThread with a limit of 200, and the unmodified
        // creative is passed as the third argument.
        return Util.runOnUiThread(injectOmSdkTask, 200, creative);
    }

    protected abstract void onAdViewReady(View adView);

    protected abstract void onAdLoaded(Float videoOffset);

    protected abstract void onAdShown();

    /**
     * These video hooks do nothing by default. The base class always forwards them here, so only
     * an overriding subclass reports video events.
     */
    protected void onVideoStarted(float duration, float volume) { }

    protected void onVideoFirstQuartile() { }

    protected void onVideoMidpoint() { }

    protected void onVideoThirdQuartile() { }

    protected void onVideoComplete() { }

    protected void onVideoPausedByUser() { }

    protected void onVideoResumedByUser() { }

    protected void onVideoPausedDueToBuffering() { }

    protected void onVideoResumedAfterBuffering() { }

    protected void onVideoVolumeChange(float percentageVolume) { }

    protected void onVideoSkipped() { }

    /**
     * Marks the close button as a friendly obstruction so it does not count against viewability.
     * The work is posted asynchronously, so this returns before the obstruction is added.
     */
    protected void onCloseButtonAdded(View closeButton) {
        Vlog.v(LOG_TAG, "onCloseButtonAdded() called");

        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot process onCloseButtonAdded() because OM is not active");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (sessionLock) {
                        // A null session means onAdViewReady has not run yet or destroy already
                        // ran. In that case the obstruction is only logged.
                        if (adSession != null) {
                            adSession.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD, "Close button overlay");
                        } else {
                            Vlog.d(LOG_TAG, "Cannot add OM friendly obstruction view because adSession is null");
                        }
                    }
                } catch (Exception ex) {
                    Vlog.d(LOG_TAG, "Exception adding OM friendly obstruction view: " + ex.toString());
                }
            }
        });
    }

    /**
     * Undoes onCloseButtonAdded for the same view, with the same asynchronous posting and
     * null-session handling.
     */
    protected void onCloseButtonRemoved(View closeButton) {
        Vlog.v(LOG_TAG, "onCloseButtonRemoved() called");

        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot process onCloseButtonRemoved() because OM is not active");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (sessionLock) {
                        if (adSession != null) {
                            adSession.removeFriendlyObstruction(closeButton);
                        } else {
                            Vlog.d(LOG_TAG, "Cannot remove OM friendly obstruction view because ad session is null");
                        }
                    }
                } catch (Exception ex) {
                    Vlog.d(LOG_TAG, "Exception removing OM friendly obstruction view: " + ex.toString());
                }
            }
        });
    }

    /**
     * A resized view and a replacement view are both handled by registering the view again with
     * the current session.
     */
    protected void onAdSizeChanged(View adView) {
        Vlog.v(LOG_TAG, "onAdSizeChanged() called");

        registerAdView(adView);
    }

    protected void onAdViewReplaced(View adView) {
        Vlog.v(LOG_TAG, "onAdViewReplaced() called");

        registerAdView(adView);
    }

    /**
     * Exposes the shared cached script, which is an empty string until the first successful
     * download.
     */
    protected String getLastOmSdk() {
        return lastOmSdk;
    }

    /**
     * Finishes and drops the session on the main looper. Unlike the other callbacks it does not
     * check isOmActive, and it swallows no exceptions from finish.
     */
    protected void destroy() {
        Vlog.v(LOG_TAG, "destroy() called");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (sessionLock) {
                    // adEvents is cleared before the session finishes, so a later event task under
                    // the same lock sees null instead of using a finished session.
                    adEvents = null;

                    if (adSession != null) {
                        adSession.finish();
                        adSession = null;

                        Vlog.v(LOG_TAG, "OM adSession finished");
                    }
                }
            }
        });
    }

    /**
     * Shared by onAdSizeChanged and onAdViewReplaced, so both follow the same inactive-measurement
     * check and null-session logging.
     */
    private void registerAdView(final View adView) {
        if (!isOmActive()) {
            Vlog.v(LOG_TAG, "Cannot process registerAdView() because OM is not active");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (sessionLock) {
                        if (adSession != null) {
                            adSession.registerAdView(adView);
                        } else {
                            Vlog.d(LOG_TAG, "Cannot register ad view with OM because adSession is null");
                        }
                    }
                } catch (Exception ex) {
                    Vlog.d(LOG_TAG, "Exception registering ad view with OM: " + ex.toString());
                }
            }
        });
    }
}
