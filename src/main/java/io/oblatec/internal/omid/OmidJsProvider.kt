package io.oblatec.internal.omid

import io.oblatec.internal.logging.Logger
import io.oblatec.internal.util.IoUtils
import io.oblatec.sdk.R
import java.util.concurrent.atomic.AtomicReference

/**
 * Provides the OMSDK JavaScript payload required to initialize an OMID session.
 */
interface OmidJsProvider {

    /**
     * Returns the OMSDK JavaScript payload as a non-null string.
     *
     * The returned value is cached after its first successful load.
     * If loading fails or the payload cannot be retrieved, an empty string is returned.
     */
    fun getOmidJs(): String

    class OmidJsProviderImpl(
        private val resourceProvider: ResourceProvider,
        private val logger: Logger
    ) : OmidJsProvider {

        private val cachedOmidJs: AtomicReference<String?> = AtomicReference()

        override fun getOmidJs(): String {
            // An empty cached value counts as a miss, so a failed load is retried on the next
            // call. Concurrent first calls may each load, and the last write wins.
            return cachedOmidJs.get().takeIf { !it.isNullOrEmpty() } ?: loadOmidJs().also {
                cachedOmidJs.set(it)
            }
        }

        private fun loadOmidJs(): String {
            // A null stream or a read failure both yield an empty string, never null.
            return resourceProvider.openRawResource(R.raw.omsdk)?.let {
                try {
                    IoUtils.getResponse(it)
                } catch (e: Exception) {
                    logger.debug(e, "Unable to load OMID JS from resources")
                    ""
                }
            }.orEmpty()
        }
    }
}
