package io.oblatec.internal.banner

import android.os.SystemClock

class Debouncer(private val debounceTime: Long = 1000L) {

  private var lastInvokeTime: Long = 0L

  // Runs the action only if more than debounceTime has passed since the last run.
  operator fun invoke(action: () -> Unit) {
    val currentTime = SystemClock.elapsedRealtime()
    // Uses <=, so a call exactly debounceTime after the last run is dropped.
    if (currentTime - lastInvokeTime <= debounceTime) return

    action()
    lastInvokeTime = SystemClock.elapsedRealtime()
  }
}
