/*
 * Checks app start-up under Robolectric. The manifest's launch intent must point at
 * UnityPlayerActivityWithANRWatchDog, and building that activity from the intent must relay each
 * activity lifecycle step, in order, to the listener set on MyApplication. The same run checks
 * that MyApplication.getInstance and UserInfoController.getAndroidId answer once the activity is
 * up. An @After step interrupts any thread with the watchdog's name so it does not run on into the
 * next test. A second test inflates the SDK's close-button layout.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherFromManifestStartsAndRelaysLifecycle() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(UnityPlayerActivityWithANRWatchDog.class.getName(), launch.getComponent().getClassName());

        List<String> heard = new ArrayList<>();
        // The listener is set after the application already exists, so its onCreate never fires
        // here and the expected list below starts at the activity's creation.
        app.setAndroidApplicationLifeCycleListener(new IAndroidApplicationLifeCycleListener() {
            public void onCreate() { heard.add("onCreate"); }
            public void onActivityCreated(String c) { heard.add("created " + c); }
            public void onActivityStarted(String c) { heard.add("started " + c); }
            public void onActivityResumed(String c) { heard.add("resumed " + c); }
            public void onActivityPaused(String c) { heard.add("paused " + c); }
            public void onActivityStopped(String c) { heard.add("stopped " + c); }
            public void onActivitySaveInstanceState(String c) { heard.add("saved " + c); }
            public void onActivityDestroyed(String c) { heard.add("destroyed " + c); }
        });

        // setup() runs create, start and resume, which the listener records as the first three
        // entries.
        ActivityController<UnityPlayerActivityWithANRWatchDog> controller =
                Robolectric.buildActivity(UnityPlayerActivityWithANRWatchDog.class, launch).setup();
        assertSame(app, MyApplication.getInstance());
        // This is written after the activity is up, so the assertion holds only if getAndroidId
        // reads the setting when it is called.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", UserInfoController.getAndroidId());

        // Each controller call adds one entry, so the recorded order after the three from setup()
        // is exactly the order of these calls.
        controller.pause().stop().saveInstanceState(new android.os.Bundle()).destroy();
        String name = UnityPlayerActivityWithANRWatchDog.class.getName();
        assertEquals(List.of("created " + name, "started " + name, "resumed " + name, "paused " + name,
                "stopped " + name, "saved " + name, "destroyed " + name), heard);
    }

    @After
    public void stopWatchDog() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by their exact name, bars included; any other thread is left
            // alone.
            if (thread.getName().equals("|ANR-WatchDog|")) {
                thread.interrupt();
            }
        }
    }

    @Test
    public void closeButtonLayoutInflatesToButton() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(com.valvonex.sdk.R.layout.close_button, null);
        assertTrue(view instanceof Button);
        // Besides being a Button, the inflated view must carry visible text.
        assertTrue(((Button) view).getText().length() > 0);
    }
}
