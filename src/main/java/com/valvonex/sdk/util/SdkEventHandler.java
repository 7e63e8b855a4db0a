/*
 * Delivers SDK lifecycle and ad events to the app's listener objects, with one method per event
 * and per ad type. Each method starts a new thread and returns at once. That thread checks that
 * the listener, and the ad object where one is passed, is non-null, makes one callback, and logs
 * anything it throws as a warning. Each event gets its own thread, so events fired back to back
 * may reach the listener in either order, and never on the caller's thread. The ad failure methods
 * pass Reason.UNKNOWN in place of a null reason.
 */
package com.valvonex.sdk.util;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexDigitalAudio;
import com.valvonex.sdk.ValvonexDigitalAudioListener;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.ValvonexSdkListener;

/**
 * Fires SDK events to the external listeners, each event on a new thread.
 */

public class SdkEventHandler
{
    private final static String LOG_TAG = "SdkEventHandler";

    /**
     * Reports successful initialization and returns immediately; with a null listener the spawned
     * thread ends without making a call.
     */
    static public void sdkInitialized(final ValvonexSdkListener sdkListener)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The null check runs on the new thread, so a null listener still costs one thread
                // start.
                if (sdkListener != null)
                {
                    try
                    {
                        sdkListener.onSdkInitialized();
                    }
                    catch (Throwable t)
                    {
                        // Catching Throwable keeps an exception or error from the app's callback
                        // away from the thread's uncaught-exception handler, which on Android
                        // would normally end the process; it is only logged at warning level.
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Reports an initialization failure; unlike the ad failure methods, reason is forwarded as
     * given, so the listener can receive null.
     */
    static public void sdkFailedToInitialize(final ValvonexSdkListener sdkListener, final Reason reason)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (sdkListener != null)
                {
                    try
                    {
                        sdkListener.onSdkFailedToInitialize(reason);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Banner load success. Overloads of adLoaded are chosen by the listener's static type, so a
     * call with two bare null literals is ambiguous and does not compile.
     */
    static public void adLoaded(final ValvonexBannerListener adListener, final ValvonexBanner banner)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && banner != null)
                {
                    try
                    {
                        adListener.onAdLoaded(banner);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Banner failure: the listener is given Reason.UNKNOWN instead of a null reason, and a null
     * banner drops the event without a log entry.
     */
    static public void adFailed(final ValvonexBannerListener adListener, final ValvonexBanner banner, final Reason reason)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && banner != null)
                {
                    try
                    {
                        adListener.onAdFailed(banner, reason != null ? reason : Reason.UNKNOWN);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Banner click, forwarded only when both listener and banner are non-null; otherwise the event
     * is discarded silently.
     */
    static public void adClicked(final ValvonexBannerListener adListener, final ValvonexBanner banner)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && banner != null)
                {
                    try
                    {
                        adListener.onAdClicked(banner);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Banner expansion, delivered on its own thread, so it can arrive after a later adCollapsed
     * for the same banner.
     */
    static public void adExpanded(final ValvonexBannerListener adListener, final ValvonexBanner banner)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && banner != null)
                {
                    try
                    {
                        adListener.onAdExpanded(banner);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Banner collapse, the counterpart of adExpanded, with the same null checks and no ordering
     * relative to it.
     */
    static public void adCollapsed(final ValvonexBannerListener adListener, final ValvonexBanner banner)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && banner != null)
                {
                    try
                    {
                        adListener.onAdCollapsed(banner);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Banner video start; like every method here it starts one thread per call, so rapid repeated
     * events each create a thread.
     */
    static public void adVideoStarted(final ValvonexBannerListener adListener, final ValvonexBanner banner)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && banner != null)
                {
                    try
                    {
                        adListener.onAdVideoStarted(banner);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }


    /**
     * Banner video completion; it may reach the listener before the matching adVideoStarted
     * because the two run on independent threads.
     */
    static public void adVideoCompleted(final ValvonexBannerListener adListener, final ValvonexBanner banner)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && banner != null)
                {
                    try
                    {
                        adListener.onAdVideoCompleted(banner);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Interstitial load success; same delivery as the banner overload, selected because the
     * listener argument is a ValvonexInterstitialListener.
     */
    static public void adLoaded(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdLoaded(interstitial);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Interstitial load failure; the reason becomes Reason.UNKNOWN when null, and the event is
     * dropped when the interstitial or listener is null.
     */
    static public void adFailedToLoad(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial, final Reason reason)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdFailedToLoad(interstitial, reason != null ? reason : Reason.UNKNOWN);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Interstitial shown; this class keeps no state, so nothing here orders adShown before
     * adDismissed for the listener.
     */
    static public void adShown(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdShown(interstitial);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Interstitial display failure, with the same null-reason substitution as adFailedToLoad.
     */
    static public void adFailedToShow(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial, final Reason reason)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdFailedToShow(interstitial, reason != null ? reason : Reason.UNKNOWN);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Interstitial click; anything thrown by onAdClicked is logged and goes no further.
     */
    static public void adClicked(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdClicked(interstitial);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Interstitial video start, delivered on a fresh background thread.
     */
    static public void adVideoStarted(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdVideoStarted(interstitial);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }


    /**
     * Interstitial video completion; its arrival is not guaranteed to follow adVideoStarted.
     */
    static public void adVideoCompleted(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdVideoCompleted(interstitial);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Interstitial dismissal; the callback runs on a plain background thread, so a listener that
     * touches Android views must move that work to the main thread itself.
     */
    static public void adDismissed(final ValvonexInterstitialListener adListener, final ValvonexInterstitial interstitial)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && interstitial != null)
                {
                    try
                    {
                        adListener.onAdDismissed(interstitial);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Digital audio load success: the third adLoaded overload, picked by the
     * ValvonexDigitalAudioListener parameter type.
     */
    static public void adLoaded(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdLoaded(digitalAudio);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Digital audio load failure; a null reason becomes Reason.UNKNOWN, and a null ad or listener
     * drops the event.
     */
    static public void adFailedToLoad(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio, final Reason reason)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdFailedToLoad(digitalAudio, reason != null ? reason : Reason.UNKNOWN);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Digital audio ad start, fired separately from adAudioStarted; the two are not ordered
     * relative to each other.
     */
    static public void adStarted(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdStarted(digitalAudio);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Digital audio start failure, with Reason.UNKNOWN in place of a null reason.
     */
    static public void adFailedToStart(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio, final Reason reason)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdFailedToStart(digitalAudio, reason != null ? reason : Reason.UNKNOWN);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Digital audio click; a listener that throws only produces a warning log.
     */
    static public void adClicked(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdClicked(digitalAudio);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Audio playback start for the digital audio ad, delivered on its own thread.
     */
    static public void adAudioStarted(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdAudioStarted(digitalAudio);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }


    /**
     * Audio playback completion; if both are fired close together it may be seen before
     * adAudioStarted.
     */
    static public void adAudioCompleted(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdAudioCompleted(digitalAudio);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Digital audio dismissal, likewise unordered relative to earlier events for the same ad.
     */
    static public void adDismissed(final ValvonexDigitalAudioListener adListener, final ValvonexDigitalAudio digitalAudio)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adListener != null && digitalAudio != null)
                {
                    try
                    {
                        adListener.onAdDismissed(digitalAudio);
                    }
                    catch (Throwable t)
                    {
                        Vlog.w(LOG_TAG, "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }
}
