/*
 * A Unity player activity that runs an ANR watchdog for as long as it lives and restarts the whole
 * app when the main thread stalls. onCreate first prunes finished WorkManager work. It then starts
 * a watchdog with a 4500 ms timeout that watches only the main thread, and whose listener calls
 * restartApp. restartApp relaunches the launch activity in a new task and ends the process. Each
 * touch event goes to a detection hook before normal dispatch.
 */
package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import androidx.work.WorkManager;

import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

public class UnityPlayerActivityWithANRWatchDog extends MessagingUnityPlayerActivity {
    private static final String TAG = "ANRWatchDogActivity";
    private ANRWatchDog anrWatchDog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate. -> new ANRWatchDog");
        // Removes the stored records of finished work, and does so on every creation of this
        // activity.
        WorkManager.getInstance(this).pruneWork();
        // The listener fires when the main thread has not handled the watchdog's tick within 4500
        // ms, and it runs on the watchdog's own thread rather than the UI thread.
        anrWatchDog = new ANRWatchDog(4500).setIgnoreDebugger(true).setReportMainThreadOnly().setANRListener(error -> {
            Log.i(TAG, "ANR detected");
            System.out.println("ANR detected");
            restartApp();
        });
        anrWatchDog.start();
    }

    // The watchdog of this instance stops with it, so a recreated activity runs only its own.
    @Override
    protected void onDestroy() {
        anrWatchDog.interrupt();
        super.onDestroy();
    }

    // Relaunches the app's launch activity in a fresh task and kills the current process
    public void restartApp() {
        Log.i(TAG, "restartApp");
        // The restart intent clears the existing task and starts the launch component as its new
        // root.
        Intent restartIntent = Intent.makeRestartActivityTask(getPackageManager()
                .getLaunchIntentForPackage(getPackageName()).getComponent());
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        BrandSafetyUtils.detectAdClick(restartIntent, "com.google.firebase.messaging");
        startActivity(restartIntent);
        // The process ends right after the start request has been handed to the system, so the
        // relaunched activity comes up in a new process.
        Runtime.getRuntime().exit(0);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // The hook is reported before super, so it sees every event even when a view consumes it.
        DetectTouchUtils.activityOnTouch(this, "com.google.firebase.messaging", evt);
        return super.dispatchTouchEvent(evt);
    }
}
