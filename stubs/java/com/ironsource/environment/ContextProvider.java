// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): the activity in front, which the host keeps.
package com.ironsource.environment;

import android.app.Activity;

public class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();
    private Activity currentActiveActivity;

    public static ContextProvider getInstance() {
        return instance;
    }

    public Activity getCurrentActiveActivity() {
        return currentActiveActivity;
    }

    public void updateActivity(Activity activity) {
        currentActiveActivity = activity;
    }
}
