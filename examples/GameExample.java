/*
 * Boots the app the way a device would and then drives the game's plug-in APIs, printing each
 * result so the run reads as a log. run() takes the manifest's Application, gives it an
 * ANDROID_ID, launches the launcher activity, registers the game's lifecycle listener and cycles
 * the activity through pause, stop and resume. It then calls the helper methods in a fixed order,
 * all on that one activity. Many results are read back from static fields of the ad libraries,
 * such as Adjust.thirdPartySharings, Moloco.initialized and AdSession.sessions. idle() drains the
 * main looper after each step that posts work, and stopWatchDog() must run last.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.evtavio.androidaudiomobplugin.EvtavioAndroidPlugin;
import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.sdk.InMobiSdk;
import com.mobilefuse.sdk.MobileFuseTargetingData;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.privacy.MolocoPrivacy;
import com.pelrivia.android.AndroidNotificationPreview;
import com.pelrivia.android.PelriviaWebView;
import com.pelrivia.android.VulkanWebSurface;
import com.quatebex.AdjustAndroidHelpers;
import com.quatebex.CommonFunctions;
import com.quatebex.parentcontrol.AgePassing;

import com.unity3d.player.IAndroidApplicationLifeCycleListener;
import com.unity3d.player.MyApplication;
import com.unity3d.player.UserInfoController;

import io.bidmachine.BidMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * What Android and the game do at start: the Application from the manifest, the launcher activity resolved from the
 * manifest and launched, then the game's script sets its lifecycle listener and reads the Android id. Then what the
 * game's scripts and its native plug-in call in the game plug-ins: privacy and consent, age, Ogury, the Pelrivia
 * web view, the notification preview and the Evtavio audio ad plug-in.
 * Run: mvn -B -Pexample test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // Robolectric creates this instance from the manifest's application class, so the printed
        // name shows which Application subclass is in use.
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // A device has its ANDROID_ID set by the system; Robolectric starts with none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        // This resolves the activity that has the MAIN/LAUNCHER filter. If the manifest declares
        // none, the method returns null and the next line throws a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity, which keeps the buildActivity call below type-correct.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent means getIntent() inside the activity sees the same intent a
        // launcher tap would deliver. setup() drives create, start, postCreate, resume and makes
        // the activity visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Work that onCreate and onResume posted to the main thread only runs when the looper is
        // drained here.
        idle();

        // The game's script (an AndroidJavaProxy in C#) registers its listener once the app is up.
        MyApplication.getInstance().setAndroidApplicationLifeCycleListener(new IAndroidApplicationLifeCycleListener() {
            // The listener is set only after setup(), so the first create, start and resume have
            // already happened. The transitions below are the ones it can observe.
            public void onCreate() { System.out.println("listener: onCreate"); }
            public void onActivityCreated(String c) { System.out.println("listener: onActivityCreated " + c); }
            public void onActivityStarted(String c) { System.out.println("listener: onActivityStarted " + c); }
            public void onActivityResumed(String c) { System.out.println("listener: onActivityResumed " + c); }
            public void onActivityPaused(String c) { System.out.println("listener: onActivityPaused " + c); }
            public void onActivityStopped(String c) { System.out.println("listener: onActivityStopped " + c); }
            public void onActivitySaveInstanceState(String c) { System.out.println("listener: onActivitySaveInstanceState " + c); }
            public void onActivityDestroyed(String c) { System.out.println("listener: onActivityDestroyed " + c); }
        });
        // The ANDROID_ID written into Settings.Secure above is the value a Settings lookup returns
        // here.
        System.out.println("UserInfoController.getAndroidId(): " + UserInfoController.getAndroidId());

        // The first pair is a brief interruption. Pause then stop is a move to the background, and
        // start then resume brings the app back. ActivityController needs pause before stop. Each
        // step is drained so its posted callbacks print before the next transition.
        controller.pause();
        idle();
        controller.resume();
        idle();
        controller.pause().stop();
        idle();
        controller.start().resume();
        idle();

        // The resumed activity is the context for every helper below, so they all share its
        // default preferences and window.
        Activity activity = controller.get();
        privacyAndConsent(activity);
        agePassingAndOgury();
        pelrivia(activity);
        notificationPreview(activity);
        audioAdPlugin(activity);
        // This comes last so that every earlier step has run before the watchdog thread is
        // interrupted.
        stopWatchDog();
    }

    /** What the game's privacy scripts call, with a CMP's TCF values in the default preferences. */
    private void privacyAndConsent(Activity activity) {
        // commit() writes before it returns, so the getters below read these three IAB TCF keys
        // from the same default preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", "1100001").putString("IABTCF_TCString", "CPtcfString").commit();
        CommonFunctions.logIABString(activity);
        System.out.println("gdprApplies " + CommonFunctions.getGdprApplies(activity) + ", TCF " + CommonFunctions.getTCFv2String(activity)
                + ", purposes " + CommonFunctions.getIABTCF_PurposeConsents(activity));
        // Reading IABUSPrivacy_String back from the default preferences on the next line shows
        // where setUspString stored the value.
        CommonFunctions.setUspString(activity, "1YNN");
        System.out.println("IABUSPrivacy_String " + PreferenceManager.getDefaultSharedPreferences(activity).getString("IABUSPrivacy_String", null));
        CommonFunctions.updateConsentFirebase(activity);
        // getConsent() is read right after updateConsentFirebase, so the printed map is what that
        // call set.
        System.out.println("Firebase consent " + FirebaseAnalytics.getInstance(activity).getConsent());
        CommonFunctions.updateConsentAdjust(activity);
        // thirdPartySharings accumulates entries, and the last one is from the call just above.
        // The expression needs at least one entry; with an empty list, get(-1) throws.
        System.out.println("Adjust third-party sharing " + Adjust.thirdPartySharings.get(Adjust.thirdPartySharings.size() - 1).granularOptions);
        // The TC and US privacy strings passed here match the ones stored above. The result is
        // read from InneractiveAdManager's static fields.
        CommonFunctions.UpdateConsent(true, "CPtcfString", true, "1YNN");
        System.out.println("Fyber GDPR " + InneractiveAdManager.gdprConsentString + ", US privacy " + InneractiveAdManager.usPrivacyString);
        // Consent, age restriction and do-not-sell are set by two calls, then read back together
        // from MolocoPrivacy's settings object.
        CommonFunctions.UpdateMolocoPrivacy(true, false, false);
        CommonFunctions.UpdateMolocoDoNotSell(true);
        MolocoPrivacy.PrivacySettings moloco = MolocoPrivacy.INSTANCE.getPrivacySettings();
        System.out.println("Moloco consent " + moloco.isUserConsent() + ", age restricted " + moloco.isAgeRestrictedUser()
                + ", do not sell " + moloco.isDoNotSell() + ", initialized " + CommonFunctions.IsMolocoInitialized());
        // IsMolocoInitialized is printed before and after this flag is set, so the two lines show
        // whether it follows the flag.
        Moloco.initialized = true; // as Moloco's own init does
        System.out.println("Moloco initialized after its init " + CommonFunctions.IsMolocoInitialized());
        System.out.println("last exit reason " + CommonFunctions.getExitReason(activity));
        CommonFunctions.initWebView(activity);
        // initWebView's posted work runs here, before the referrer step.
        idle();
        AdjustAndroidHelpers.EnableAdjustReferrerForStores(activity);
        System.out.println("Adjust referrers read " + Adjust.referrersRead);
    }

    private void agePassingAndOgury() {
        // One call to SetAge with 27 sets age targeting, which is then read back from the static
        // state of three ad SDKs. BidMachine reports a birthday year rather than an age.
        AgePassing.SetAge(27, false);
        System.out.println("BidMachine birthday year " + BidMachine.targetingParams.getBirthdayYear() + ", InMobi age " + InMobiSdk.age
                + ", MobileFuse age " + MobileFuseTargetingData.age);
        // The Unity-facing wrapper is started with an asset key. The SDK-side class records its
        // start arguments in startedWith, which the next line prints.
        com.ogury.unity.Ogury.start("ogury-asset-key");
        System.out.println("Ogury started with " + com.ogury.sdk.Ogury.startedWith.assetKey + " " + com.ogury.sdk.Ogury.startedWith.monitoringInfo
                + ", asset key " + com.ogury.unity.Ogury.getAssetKey() + ", SDK " + com.ogury.unity.Ogury.getSdkVersion());
    }

    /** The game's native plug-in drives the web view and receives its `native` callbacks; the page's part is done here. */
    private void pelrivia(Activity activity) throws Exception {
        // The anonymous subclass replaces each callback the native plug-in would receive with a
        // print, so every native event shows up in the log.
        PelriviaWebView pwv = new PelriviaWebView(activity, new VulkanWebSurface(320, 200), 320, 200, 1, 42L) {
            @Override
            public void Log(String message) { System.out.println("native Log " + message); }

            @Override
            public void OnClicked(String url) { System.out.println("native OnClicked " + url); }

            @Override
            public void OnHtmlLoaded() { System.out.println("native OnHtmlLoaded"); }

            @Override
            public void OnHtmlLoadedTracked(int size, String env) { System.out.println("native OnHtmlLoadedTracked " + size + " KB, env " + env); }

            @Override
            public void OnCPUUsageTracked(int slowFrames, int blockedMs, String env) {
                System.out.println("native OnCPUUsageTracked " + slowFrames + " slow frames, " + blockedMs + " ms, env " + env);
            }

            @Override
            public void OnReceivedError(int code, String description) { System.out.println("native OnReceivedError " + code + " " + description); }

            @Override
            public void OnJavaScriptMessage(String message) { System.out.println("native OnJavaScriptMessage " + message); }

            @Override
            public void OnEvaluateJavascriptResult(long id, String result) { System.out.println("native OnEvaluateJavascriptResult " + id + " " + result); }
        };
        // The three handlers are added before LoadData. On Android, objects added with
        // addJavascriptInterface only appear to a page loaded afterwards. The names "game",
        // "resourceMonitor" and "cpuMonitor" are looked up again below.
        pwv.AddScriptMessageHandler("game");
        pwv.EnableResourceMonitor();
        pwv.EnableCPUMonitor();
        pwv.LoadData("<html><body>Offer</body></html>", "https://game.example/");
        WebView view = pwv.GetWebView();
        // Robolectric does not run the page, so the client the class installed is taken from the
        // shadow and its page events are fired by hand, in the order a real load would fire them.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://game.example/", null);
        client.onPageFinished(view, "https://game.example/");
        // Each page() call does what the page's script would do: it calls the named bridge method
        // with a JSON string.
        page(shadowOf(view).getJavascriptInterface("game"), "postMessage", "{\"event\":\"ready\"}");
        page(shadowOf(view).getJavascriptInterface("resourceMonitor"), "onResourceEvent",
                "{\"pelriviaEnv\":\"production\",\"jsLibraries\":[{\"size\":42.3}]}");
        page(shadowOf(view).getJavascriptInterface("cpuMonitor"), "onResourceEvent",
                "{\"type\":\"cpuMetrics\",\"pelriviaEnv\":\"production\",\"slowFrames\":2,\"totalBlockedMs\":35.5}");
        // The 0 is the id that OnEvaluateJavascriptResult reports back alongside the result.
        pwv.EvaluateJavascript("document.title", 0);
        pwv.Touch(10, 10);
        // A true return from shouldOverrideUrlLoading stops the WebView from loading the URL. The
        // request is a main-frame GET with a user gesture, and it comes right after Touch.
        System.out.println("navigation after Touch cancelled: " + client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://store.example/parking"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }));
        System.out.println("DrawFrame " + pwv.DrawFrame());
        pwv.SetVisible(true);
        // The view having a parent shows that the overlay is in the window. It is checked after
        // SetVisible(true) and again after SetVisible(false).
        System.out.println("overlay attached " + (view.getParent() != null));
        pwv.Resize(300, 180);
        pwv.SetVisible(false);
        System.out.println("overlay attached " + (view.getParent() != null));
        // Destroy is followed by idle so that any teardown posted to the main thread runs inside
        // this step.
        pwv.Destroy();
        idle();
    }

    private static void page(Object bridge, String method, String argument) throws Exception {
        // getMethod finds only public methods that take a single String. A bridge without one
        // throws NoSuchMethodException.
        Method m = bridge.getClass().getMethod(method, String.class);
        // setAccessible is needed because a public method declared in a non-public class can still
        // fail with IllegalAccessException when invoked by reflection from another package.
        m.setAccessible(true);
        m.invoke(bridge, argument);
        // Work the bridge posted to the main thread runs before the caller's next step, so its
        // native callback prints in order.
        idle();
    }

    /** What the game's audio ad scripts call on the Evtavio plug-in, on UnityPlayer.currentActivity. */
    private void audioAdPlugin(Activity activity) throws Exception {
        EvtavioAndroidPlugin plugin = new EvtavioAndroidPlugin();
        // These two calls are made before initializeAndroidPlugin, so they show what the plug-in
        // returns with no initialization.
        System.out.println("Evtavio before init: volume " + plugin.getVolume() + ", OM start " + plugin.startOpenMeasurement("var omidService;"));
        plugin.initializeAndroidPlugin();
        idle();
        plugin.setVolume(0.5f);
        System.out.println("Evtavio volume " + plugin.getVolume() + " after setVolume(0.5); setVolume(2) ignored:");
        // The volume printed after this call shows whether a value above 1 replaced the earlier
        // 0.5.
        plugin.setVolume(2f);
        System.out.println("Evtavio volume " + plugin.getVolume());
        plugin.requestAudioFocus();
        plugin.abandonAudioFocus();
        System.out.println("Evtavio headphones " + plugin.areHeadphonesConnected() + ", user agent " + plugin.getUserAgent());
        System.out.println("Evtavio network " + plugin.getNetworkType() + ", carrier '" + plugin.getCarrierName() + "', device " + plugin.getDeviceModel()
                + ", languages " + plugin.getPrimaryLanguage() + " " + java.util.Arrays.toString(plugin.getSecondaryLanguages()));
        System.out.println("Evtavio prefs: has IABTCF_TCString " + plugin.hasSharedPreferenceValue("IABTCF_TCString") + ", TC string "
                + plugin.readSharedPreferenceStringValue("IABTCF_TCString") + ", gdprApplies " + plugin.readSharedPreferenceIntValue("IABTCF_gdprApplies")
                + ", missing " + plugin.readSharedPreferenceIntValue("missing"));
        // The device's advertising id, as Google Play services holds it.
        AdvertisingIdClient.device = new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        plugin.fetchAdvertisingIdAsync();
        // The fetch finishes off the main thread, so the completion flag is polled every 10 ms.
        // There is no timeout: if the flag never turns true, the run hangs here.
        while (!plugin.getAdvertisingIdFetchCompleted()) {
            Thread.sleep(10);
        }
        System.out.println("Evtavio advertising id '" + plugin.getAdvertisingId() + "'");

        plugin.showWebView("https://ads.example/audio-ad", 2000, 600, 200, 0.5f, 1f, "pub-42");
        idle();
        plugin.showWebViewMuteButton();
        plugin.updateCountdown(4f, 15f);
        idle();
        // This advances the main looper's clock by 2000 ms, so delayed posts due within that
        // window, such as the countdown and button updates, run before the views are described.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        System.out.println("Evtavio ad view: " + describe(activity.findViewById(android.R.id.content)));
        plugin.showWebViewUnmuteButton();
        idle();
        System.out.println("Evtavio ad view after unmute shown: " + describe(activity.findViewById(android.R.id.content)));
        plugin.hideWebView();
        idle();
        System.out.println("Evtavio ad view after hide: " + describe(activity.findViewById(android.R.id.content)));

        // Java evaluates string concatenation left to right, so the open-measurement calls run in
        // this order: start, register, measure, event 0, event 3, stop.
        System.out.println("Evtavio OM start " + plugin.startOpenMeasurement("var omidService;")
                + ", register " + plugin.registerVerificationNode("vendor.example", "https://verify.example/omid.js", "{\"id\":1}")
                + ", measure " + plugin.startMeasurement(15f, 0, 1f, 600, 200)
                + ", first quartile " + plugin.recordEvent(0) + ", complete " + plugin.recordEvent(3) + ", stop " + plugin.stopMeasurement());
        // The newest AdSession is the one the measurement above opened, and its log lists what it
        // recorded.
        System.out.println("Evtavio OM session " + AdSession.sessions.get(AdSession.sessions.size() - 1).log);
        plugin.onPause();
        plugin.onResume();
        plugin.onDestroy();
    }

    /** The buttons and texts shown over the game, with their words. */
    private static String describe(View view) {
        StringBuilder shown = new StringBuilder();
        // Views that are INVISIBLE or GONE are skipped along with their whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            // WebView is tested before ViewGroup because WebView extends ViewGroup; the other
            // order would describe its children instead of its URL. Buttons extend TextView, so
            // they show their words.
            if (view instanceof WebView) {
                shown.append("[web view ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("] ");
            } else if (view instanceof TextView) {
                shown.append("[").append(((TextView) view).getText()).append("] ");
            } else if (view instanceof ViewGroup) {
                // Children are visited depth-first in child order, so text appears in the order
                // the views were added.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown.append(describe(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return shown.toString();
    }

    /** The native plug-in drives the preview through its JNI-only methods, reached here by reflection as JNI does. */
    private void notificationPreview(Activity activity) throws Exception {
        // The OnShown override prints the frame the preview reports when it appears, in place of
        // the native callback.
        AndroidNotificationPreview preview = new AndroidNotificationPreview(activity, 7L, new WebView(activity), 3000, 0.9f, 16f, 0.4f, 0.08f) {
            @Override
            public void OnShown(int x, int y, int w, int h) { System.out.println("native OnShown " + x + "," + y + " " + w + "x" + h); }
        };
        preview.SetSizeSettings(0.9f, 0.18f, 0.5f, 0.3f);
        // The steps run in this order on the same preview. getDeclaredMethod finds no-argument
        // methods declared on AndroidNotificationPreview itself, including private ones, which
        // setAccessible opens. getLatestPopupWindow returns null if no pop-up was ever shown,
        // which would throw here.
        for (String step : new String[]{"StartLoadingAnimation", "ShowWithAnimation", "Close", "Delete"}) {
            Method m = AndroidNotificationPreview.class.getDeclaredMethod(step);
            m.setAccessible(true);
            m.invoke(preview);
            System.out.println("preview " + step + ", pop-up showing " + shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        }
    }

    /** Runs what was posted to the main thread, as Android's main loop would, so the watchdog's tick runs. */
    static void idle() {
        // In paused looper mode, idle() runs every task already due on the main looper but does
        // not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example ends here: the watchdog stops before it could take the end of the run for a hang. */
    static void stopWatchDog() {
        // getAllStackTraces gives a snapshot of the live threads. Only a thread named exactly
        // "|ANR-WatchDog|" is interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) {
                thread.interrupt();
            }
        }
    }
}
