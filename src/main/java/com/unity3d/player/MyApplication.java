/*
 * An application class that registers itself for activity lifecycle callbacks and passes each
 * event on to at most one listener, identifying the activity by its fully qualified class name.
 * The static instance is filled in only when the first activity is created, so getInstance returns
 * null before that. The listener's onCreate is called only if a listener was already set when the
 * application's onCreate runs. Every other event is logged under TAG and then forwarded when a
 * listener is present.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MyApplication";

    public static MyApplication instance;
    /**
     * Holds a single listener: a later call to the setter replaces the earlier one, and null turns
     * off all forwarding.
     */
    private IAndroidApplicationLifeCycleListener listener;

    public static MyApplication getInstance() {
        return instance;
    }

    public void setAndroidApplicationLifeCycleListener(IAndroidApplicationLifeCycleListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/MyApplication;->onCreate()V");
        // Runs ahead of super.onCreate and of the callback registration, so this hook sees the
        // application before any activity event can arrive.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Without this registration none of the onActivity methods below would be called.
        registerActivityLifecycleCallbacks(this);

        // Only a listener set before this point hears onCreate; a listener set afterwards receives
        // only the later activity events.
        if (listener != null) {
            listener.onCreate();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getName returns the package-qualified class name, and this is the only identity the
        // listener gets for the activity.
        String activityName = activity.getClass().getName();
        Log.i(TAG, "onActivityCreated: " + activityName);

        // The instance is assigned here rather than in onCreate, and only once, so later
        // activities never replace it.
        if (instance == null) {
            instance = this;
        }

        if (listener != null) {
            listener.onActivityCreated(activityName);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String activityName = activity.getClass().getName();
        Log.i(TAG, "onActivityStarted: " + activityName);

        if (listener != null) {
            listener.onActivityStarted(activityName);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String activityName = activity.getClass().getName();
        Log.i(TAG, "onActivityResumed: " + activityName);

        if (listener != null) {
            listener.onActivityResumed(activityName);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String activityName = activity.getClass().getName();
        Log.i(TAG, "onActivityPaused: " + activityName);

        if (listener != null) {
            listener.onActivityPaused(activityName);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String activityName = activity.getClass().getName();
        Log.i(TAG, "onActivityStopped: " + activityName);

        if (listener != null) {
            listener.onActivityStopped(activityName);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        String activityName = activity.getClass().getName();
        Log.i(TAG, "onActivitySaveInstanceState: " + activityName);

        if (listener != null) {
            listener.onActivitySaveInstanceState(activityName);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String activityName = activity.getClass().getName();
        Log.i(TAG, "onActivityDestroyed: " + activityName);

        if (listener != null) {
            listener.onActivityDestroyed(activityName);
        }
    }
}
