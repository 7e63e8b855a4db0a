/*
 * Tests a Unity Android plugin under Robolectric: device audio, network type, carrier, model,
 * languages, IAB keys in the default shared preferences, the advertising id, an ad web view
 * overlay and Open Measurement. setUp sets UnityPlayer.currentActivity before building the plugin,
 * so the plugin finds the activity, whose FrameLayout content view receives the overlay. Most
 * features need initializeAndroidPlugin first: before it the volume calls and Open Measurement are
 * inert, which two tests check.
 */
package com.evtavio.androidaudiomobplugin;

import static com.quatebex.testing.Views.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.quatebex.testing.MainLooper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EvtavioPluginTest {
    private Activity activity;
    private EvtavioAndroidPlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        UnityPlayer.currentActivity = activity;
        plugin = new EvtavioAndroidPlugin();
    }

    @Test
    public void audioVolumeAndFocus() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);
        assertEquals(1.0f, plugin.getVolume(), 0f);
        plugin.setVolume(0.1f);
        assertEquals(max / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        plugin.initializeAndroidPlugin();
        plugin.setVolume(0.5f);
        // After initialization a fraction is scaled by the maximum and rounded up: with a maximum
        // of 15, 0.5 gives ceil(7.5) = 8, and getVolume then reads back 8 / 15, about 0.533.
        assertEquals((int) Math.ceil(0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((float) Math.ceil(0.5 * max) / max, plugin.getVolume(), 0.001f);
        // Values above 1 or below 0 are ignored, so the stream stays at the level 0.5 set.
        plugin.setVolume(1.5f);
        plugin.setVolume(-0.1f);
        assertEquals((int) Math.ceil(0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        plugin.abandonAudioFocus();
        plugin.requestAudioFocus();
        // Focus is requested as a transient gain; abandoning it first, while nothing is held, must
        // not fail.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        plugin.abandonAudioFocus();
        assertFalse(plugin.areHeadphonesConnected());
    }

    @Test
    public void deviceNetworkAndPreferences() {
        plugin.initializeAndroidPlugin();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The type follows the transport of the active network's capabilities, wifi here and
        // cellular after the change.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertEquals("wifi", plugin.getNetworkType());
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);
        assertEquals("cellular", plugin.getNetworkType());
        // A context whose connectivity service is null gives "none".
        assertEquals("none", new NetworkUtils().getNetworkType(new ContextWithoutNetwork(activity)));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Parking Mobile");
        assertEquals("Parking Mobile", plugin.getCarrierName());
        assertTrue(plugin.getDeviceModel().endsWith(android.os.Build.MODEL));

        // The first locale becomes the primary language tag and the rest the secondary ones, so
        // Locale.FRENCH appears as "fr".
        LocaleList.setDefault(new LocaleList(Locale.forLanguageTag("de-DE"), Locale.forLanguageTag("en-GB"), Locale.FRENCH));
        assertEquals("de-DE", plugin.getPrimaryLanguage());
        assertArrayEquals(new String[]{"en-GB", "fr"}, plugin.getSecondaryLanguages());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CPtcf")
                .putInt("IABTCF_gdprApplies", 1).commit();
        assertTrue(plugin.hasSharedPreferenceValue("IABTCF_TCString"));
        assertFalse(plugin.hasSharedPreferenceValue("IABUSPrivacy_String"));
        assertEquals("CPtcf", plugin.readSharedPreferenceStringValue("IABTCF_TCString"));
        assertEquals(1, plugin.readSharedPreferenceIntValue("IABTCF_gdprApplies"));
        // A missing string reads as "" and a missing int as -1; an int read of a key that holds a
        // string also gives -1.
        assertEquals("", plugin.readSharedPreferenceStringValue("missing"));
        assertEquals(-1, plugin.readSharedPreferenceIntValue("missing"));
        assertEquals(-1, plugin.readSharedPreferenceIntValue("IABTCF_TCString"));
    }

    @Test
    public void advertisingIdComesBackUnlessTrackingIsLimited() {
        plugin.initializeAndroidPlugin();
        // The fetch runs asynchronously, so completion is polled before reading the id.
        AdvertisingIdClient.device = new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        plugin.fetchAdvertisingIdAsync();
        MainLooper.until(plugin::getAdvertisingIdFetchCompleted, 5000);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", plugin.getAdvertisingId());

        // With limited tracking set, the id comes back empty although the device has one.
        AdvertisingIdClient.device = new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", true);
        plugin.fetchAdvertisingIdAsync();
        MainLooper.until(plugin::getAdvertisingIdFetchCompleted, 5000);
        assertEquals("", plugin.getAdvertisingId());
    }

    /** A context whose connectivity service has no active network. */
    private static class ContextWithoutNetwork extends android.content.ContextWrapper {
        ContextWithoutNetwork(Context base) {
            super(base);
        }

        /**
         * Only the connectivity service is hidden; every other service still comes from the
         * wrapped context.
         */
        @Override
        public Object getSystemService(String name) {
            return Context.CONNECTIVITY_SERVICE.equals(name) ? null : super.getSystemService(name);
        }
    }

    @Test
    public void adWebViewWithButtonsCountdownAndCalls() {
        plugin.initializeAndroidPlugin();
        View content = activity.findViewById(android.R.id.content);
        // The publisher id is sent as the X-Pub-Id header on the first load, and the skip button
        // starts hidden.
        plugin.showWebView("https://ads.example/audio", -1, 300, 120, 0.5f, 1f, "pub-7");
        // Overlay changes are posted to the main thread, so each step idles briefly before looking
        // up views.
        MainLooper.idleFor(20);
        WebView webView = find(content, WebView.class, null);
        assertEquals("https://ads.example/audio", shadowOf(webView).getLastLoadedUrl());
        assertEquals("pub-7", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Pub-Id"));
        Button skip = find(content, Button.class, "Skip");
        assertEquals(View.GONE, skip.getVisibility());
        plugin.showWebViewSkipButton();
        plugin.showWebViewMuteButton();
        // With 3.2 of 10 seconds played, the 6.8 remaining seconds are shown as "7".
        plugin.updateCountdown(3.2f, 10f);
        MainLooper.idleFor(20);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("7", find(content, TextView.class, "7").getText().toString());
        // Pressing Mute hides it and shows Unmute in its place.
        find(content, Button.class, "Mute").performClick();
        MainLooper.idleFor(20);
        assertEquals(View.VISIBLE, find(content, Button.class, "Unmute").getVisibility());
        assertEquals(View.GONE, find(content, Button.class, "Mute").getVisibility());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only the first icon is given; the others are null, and no "i" button is added.
        plugin.setWebViewNativeIcons(png.toByteArray(), null, null, null);
        MainLooper.idleFor(20);
        assertNull(find(content, Button.class, "i"));

        Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // A ringing phone-state broadcast pauses the web view.
        new CallHandlingUtils().onReceive(activity, ringing);
        MainLooper.idleFor(20);
        assertTrue(shadowOf(webView).wasOnPauseCalled());

        // Skip removes the web view from the content view.
        skip.performClick();
        MainLooper.idleFor(20);
        assertNull(find(content, WebView.class, null));
    }

    @Test
    public void openMeasurementSessionOnlyAfterInitialisation() {
        // Before initialization the session cannot start, and after it measurement still fails
        // until startOpenMeasurement has run.
        assertFalse(plugin.startOpenMeasurement("var omid;"));
        plugin.initializeAndroidPlugin();
        assertFalse(plugin.startMeasurement(30f, 0, 1f, 320, 50));
        assertTrue(plugin.startOpenMeasurement("var omid;"));
        assertTrue(plugin.registerVerificationNode("vendor", "https://verify.example/v.js", "params"));
        // A verification node whose resource is not a URL is refused.
        assertFalse(plugin.registerVerificationNode("vendor", "not a url", "params"));
        // AdSession.sessions is a list shared across tests, so the new session is taken at the
        // size recorded before starting.
        int sessions = AdSession.sessions.size();
        assertTrue(plugin.startMeasurement(30f, 2, 0.8f, 320, 50));
        AdSession session = AdSession.sessions.get(sessions);
        // Event 0 is logged as the first quartile, an unknown event 99 is refused, and a second
        // stop fails because the session has already finished.
        assertTrue(plugin.recordEvent(0));
        assertFalse(plugin.recordEvent(99));
        assertTrue(plugin.stopMeasurement());
        assertFalse(plugin.stopMeasurement());
        // The session log pins the order: view registration, start, the loaded event, impression,
        // media start with duration 30 and volume 0.8, the quartile, then finish.
        assertEquals(java.util.List.of("registerAdView View", "start", "loaded non-skippable POSTROLL autoplay", "impressionOccurred", "media start 30.0 0.8",
                "media firstQuartile", "finish"), session.log);
    }
}
