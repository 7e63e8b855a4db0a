/*
 * Callbacks for application creation and activity lifecycle events. Each activity callback
 * receives only the activity's class name as a string, not the activity itself.
 */
package com.unity3d.player;

public interface IAndroidApplicationLifeCycleListener {
    void onCreate();

    void onActivityCreated(String className);

    void onActivityStarted(String className);

    void onActivityResumed(String className);

    void onActivityPaused(String className);

    void onActivityStopped(String className);

    void onActivitySaveInstanceState(String className);

    void onActivityDestroyed(String className);
}
