import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.IAndroidApplicationLifeCycleListener;
import com.unity3d.player.MyApplication;
import com.unity3d.player.UserInfoController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What Android and the game do at start: the Application from the manifest, the launcher activity resolved from the
 * manifest and launched, then the game's script sets its lifecycle listener and reads the Android id.
 * Run: mvn -B -Pexample test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // A device has its ANDROID_ID set by the system; Robolectric starts with none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        idle();

        // The game's script (an AndroidJavaProxy in C#) registers its listener once the app is up.
        MyApplication.getInstance().setAndroidApplicationLifeCycleListener(new IAndroidApplicationLifeCycleListener() {
            public void onCreate() { System.out.println("listener: onCreate"); }
            public void onActivityCreated(String c) { System.out.println("listener: onActivityCreated " + c); }
            public void onActivityStarted(String c) { System.out.println("listener: onActivityStarted " + c); }
            public void onActivityResumed(String c) { System.out.println("listener: onActivityResumed " + c); }
            public void onActivityPaused(String c) { System.out.println("listener: onActivityPaused " + c); }
            public void onActivityStopped(String c) { System.out.println("listener: onActivityStopped " + c); }
            public void onActivitySaveInstanceState(String c) { System.out.println("listener: onActivitySaveInstanceState " + c); }
            public void onActivityDestroyed(String c) { System.out.println("listener: onActivityDestroyed " + c); }
        });
        System.out.println("UserInfoController.getAndroidId(): " + UserInfoController.getAndroidId());

        controller.pause();
        idle();
        controller.resume();
        idle();
        controller.pause().stop();
        idle();
        controller.start().resume();
        idle();
        stopWatchDog();
    }

    /** Runs what was posted to the main thread, as Android's main loop would, so the watchdog's tick runs. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example ends here: the watchdog stops before it could take the end of the run for a hang. */
    static void stopWatchDog() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) {
                thread.interrupt();
            }
        }
    }
}
