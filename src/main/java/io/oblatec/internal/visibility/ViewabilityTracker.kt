package io.oblatec.internal.visibility

import android.os.SystemClock
import android.view.View
import io.oblatec.internal.htmlad.TrackingData
import io.oblatec.sdk.OblatecSDK
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Interface for tracking the viewability of a specific view.
 *
 * Implementations manage lifecycle events (start, pause, resume, stop) and
 * notify a [ViewabilityListener] when the view meets the required visibility
 * and duration thresholds.
 */
interface ViewabilityTracker {

  /**
   * Starts tracking the viewability of the associated view.
   */
  fun start()

  /**
   * Temporarily pauses tracking. Can be resumed later with [resume].
   */
  fun pause()

  /**
   * Resumes tracking after being paused.
   */
  fun resume()

  /**
   * Stops tracking and resets all internal state.
   */
  fun stop()

  /**
   * Callback interface for receiving viewability events.
   */
  interface ViewabilityListener {
    /**
     * Called when the tracked view is considered "viewable" based on the criteria set.
     *
     * @param trackingData Data containing tracking-related information for the view.
     */
    fun onViewable(trackingData: TrackingData)
  }

  /**
   * Default implementation of [ViewabilityTracker] that considers a view "viewable"
   * once it has reached [requiredRatio] visibility for [requiredMillis] milliseconds continuously.
   *
   * @property trackedView The [View] to track.
   * @property listener Callback invoked when the view is deemed viewable.
   * @property scope Coroutine scope used for the tracking job.
   * @property trackingData Data object passed to the listener for tracking purposes.
   * @property visibilityCalculator Strategy for determining how much of the view is visible.
   * @property requiredRatio Minimum proportion of view visible to count as viewable.
   * @property requiredMillis Minimum continuous duration in milliseconds for viewability.
   * @property obstructionDetector Detector to check if the view is obstructed by other content.
   */
  class ViewabilityTrackerImpl(
    private val trackedView: View,
    private val listener: ViewabilityListener,
    private val scope: CoroutineScope,
    private val trackingData: TrackingData,
    private val visibilityCalculator: VisibilityCalculator = VisibilityCalculator.DefaultVisibilityCalculator(),
    private val requiredRatio: Float = DEFAULT_REQUIRED_RATIO,
    private val requiredMillis: Long = DEFAULT_REQUIRED_MILLIS,
    private val obstructionDetector: ObstructionDetector =
      ViewObstructionDetector(1.0f - requiredRatio)
  ) : ViewabilityTracker {

    /**
     * stop() clears this, so start() can launch again and the listener may fire again.
     */
    private val viewabilityJob = AtomicReference<Job?>(null)
    private val isPaused = AtomicBoolean(false)
    /**
     * Continuous viewable time in ms, reset to 0 by stop() and read by start() as the starting
     * total.
     */
    private val visibleElapsed = AtomicLong(0L)
    private val lock = Any()

    /**
     * Returns true if the view is visible enough and not obstructed.
     */
    private fun isViewable(): Boolean {
      var isViewable = false

      val visibility = visibilityCalculator.visibleRatio(trackedView)
      if (visibility >= requiredRatio) {
        // The default detector threshold is 1 - requiredRatio. For example, a requiredRatio of 0.7
        // tolerates up to 30% of samples being obstructed.
        isViewable = !obstructionDetector.isObstructed(trackedView)
      }

      return isViewable
    }

    override fun pause() {
      // Only a flag is set here. The job keeps ticking but stops accumulating time.
      isPaused.set(true)
    }

    override fun resume() {
      isPaused.set(false)
    }

    override fun start() {
      synchronized(lock) {
        // A second start() while a job exists does nothing.
        if (viewabilityJob.get() != null) return

        // View geometry is read inside isViewable, so the loop runs on the SDK's main-thread
        // dispatcher.
        val job = scope.launch(OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER) {
          var accumulated = visibleElapsed.get()
          var lastTick = SystemClock.elapsedRealtime()

          while (isActive) {
            // Viewability is sampled once per tick, not continuously. With the defaults, the
            // earliest callback comes after about one second.
            delay(TICK_MILLIS)

            if (isPaused.get()) {
              // Moving lastTick forward keeps paused time out of the next delta, while time
              // accumulated before the pause is kept.
              lastTick = SystemClock.elapsedRealtime()
              continue
            }

            val now = SystemClock.elapsedRealtime()
            val delta = now - lastTick
            lastTick = now

            // Any tick that is not viewable resets the total, so only an unbroken run counts. For
            // example, ticks of about 1000 ms each reach 1000 after one viewable tick.
            accumulated =
              if (isViewable()) accumulated + delta
              else 0L

            visibleElapsed.set(accumulated)

            if (accumulated >= requiredMillis) {
              listener.onViewable(trackingData)
              // stop() cancels this very job and resets state. The break prevents another pass of
              // the loop.
              stop() // end the job
              break
            }
          }
        }

        viewabilityJob.set(job)
      }
    }

    override fun stop() {
      synchronized(lock) {
        viewabilityJob.get()?.cancel()
        viewabilityJob.set(null)
        isPaused.set(false)
        visibleElapsed.set(0L)
      }
    }

    companion object {
      private const val DEFAULT_REQUIRED_RATIO = 0.5f
      private const val DEFAULT_REQUIRED_MILLIS = 1000L
      private const val TICK_MILLIS = 1000L
    }
  }
}
