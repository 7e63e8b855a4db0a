// Replacement for androidx.work's WorkManager (work-runtime, not served): the one instance per process and
// pruneWork, which drops finished work; this replacement runs no work, so there is none to drop.
package androidx.work;

import android.content.Context;

public class WorkManager {
    private static WorkManager instance;

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager();
        }
        return instance;
    }

    public void pruneWork() {
    }
}
