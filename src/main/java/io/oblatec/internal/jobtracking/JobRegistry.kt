package io.oblatec.internal.jobtracking

import java.util.Collections
import kotlinx.coroutines.Job

/**
 * Registry for managing and tracking coroutine [Job] instances.
 *
 * Use this API to collect jobs in one place and cancel them all at once, typically during
 * component teardown to avoid leaks or work after the owning lifecycle ends.
 */
interface JobRegistry {
  /**
   * Adds the given [job] to the registry so it can be managed together with other registered jobs.
   *
   * Implementations should be thread-safe and idempotent. Adding the same job multiple times
   * should not create duplicates.
   *
   * @param job The coroutine [Job] to register.
   */
  fun add(job: Job)

  /**
   * Cancels all registered jobs and clears the registry.
   *
   * Use this method during component teardown to prevent leaks or work from completing
   * after the owning component has been cleaned up.
   */
  fun cancelAll()

  /**
   * Default [JobRegistry] implementation backed by a synchronized [MutableSet].
   *
   * All mutations are guarded by `synchronized(this)` to ensure thread-safe access while
   * preserving insertion order and providing `O(1)` average-time lookups for `add`.
   */
  class JobRegistryImpl : JobRegistry {
    // mutableSetOf keeps insertion order and ignores a repeated add of an equal job. Both this
    // set's own lock and @Synchronized on the methods guard access.
    private val jobs = Collections.synchronizedSet(mutableSetOf<Job>())

    /**
     * Adds the provided [job] to the registry in a thread-safe manner.
     *
     * @param job The coroutine [Job] to register.
     */
    @Synchronized
    override fun add(job: Job) {
      jobs.add(job)
    }

    /**
     * Cancels all jobs that are currently registered and clears the registry.
     *
     * Takes a defensive snapshot using [toList] to avoid issues if the collection
     * is modified concurrently while cancellation is performed.
     */
    @Synchronized
    override fun cancelAll() {
      // Finished jobs are never removed on their own and stay here until this call. Cancelling an
      // already completed job has no effect.
      jobs.toList().forEach { it.cancel() }
      // After clearing, the registry is empty and can take new jobs again.
      jobs.clear()
    }
  }
}
