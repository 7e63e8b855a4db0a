package io.oblatec.internal.omsdk

import io.oblatec.internal.logging.Logger
import io.oblatec.internal.omid.OmidSession
import io.oblatec.internal.omid.OmidSessionFactory
import java.util.concurrent.atomic.AtomicReference

/**
 * Manages the lifecycle of an [OmidSession] instance.
 *
 * This interface provides a mechanism to safely create, store, and clear an
 * [OmidSession] object used by the Open Measurement SDK (OM SDK).
 * Implementations are expected to ensure thread-safe access and management.
 */
interface OmSdkManager {
  /**
   * Creates a new [OmidSession] instance, stores it internally, and returns it if successful.
   *
   * If one was already present when this function is called, it will be stopped and discarded.
   *
   * @return The newly created [OmidSession], or `null` if creation failed.
   */
  fun createAndStore(): OmidSession?

  /**
   * Returns the current stored [OmidSession], if available.
   *
   * @return The stored [OmidSession], or `null` if none exists.
   */
  fun get(): OmidSession?

  /**
   * Stops and clears the currently stored [OmidSession], if any.
   * After this call, [get] will return null until a new session is created.
   */
  fun stopAndClear()

  /**
   * Default implementation of [OmSdkManager] using [AtomicReference]
   * for thread-safe session storage and management.
   *
   * @property omSdkFactory Factory used to create new [OmidSession] instances.
   * @property logger Logger for reporting lifecycle events and errors.
   */
  class OmSdkManagerImpl(
    private val omSdkFactory: OmidSessionFactory,
    private val logger: Logger
  ) : OmSdkManager {

    /**
     * Thread-safe storage for the current [OmidSession].
     */
    private val sessionRef: AtomicReference<OmidSession?> = AtomicReference(null)

    // The old session is taken out before the factory runs. If creation throws, the old session is
    // already stopped and get() returns null. If stopping the old session throws, no new session
    // is created and null is returned.
    override fun createAndStore(): OmidSession? {
      return try {
        // Stop and discard any existing session before creating a new one.
        sessionRef.getAndSet(null)?.stopSession()

        val newSession = omSdkFactory.create()
        sessionRef.set(newSession)

        logger.debug("Created and stored new OM SDK instance")
        newSession
      } catch (e: Exception) {
        logger.error("Failed to create OM SDK instance", e)
        null
      }
    }

    override fun get(): OmidSession? = sessionRef.get()

    override fun stopAndClear() {
      // getAndSet takes the session out atomically, so only one caller stops a given session. The
      // reference is cleared even if stopSession throws.
      sessionRef.getAndSet(null)?.let { session ->
        try {
          session.stopSession()
          logger.debug("Stopped and cleared OM SDK instance")
        } catch (e: Exception) {
          logger.error("Error stopping OM SDK instance", e)
        }
      }
    }
  }
}
