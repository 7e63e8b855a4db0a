// Replacement for ANRWatchDog (com.github.anrwatchdog, not served): the error handed to the listener, with the main thread's stack.
package com.github.anrwatchdog;

import android.os.Looper;

public class ANRError extends Error {
    ANRError(long duration) {
        super("Application Not Responding for at least " + duration + " ms.");
        setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
    }
}
