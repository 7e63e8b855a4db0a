/*
 * Builds a new OmidSessionImpl on every create call and passes on the shared logger, dispatchers
 * and providers. All other constructor parameters keep their defaults, so each session gets its
 * own atomic references, its own coroutine scope and the fixed partner.
 */
package io.oblatec.internal.omid

import io.oblatec.internal.logging.Logger
import io.oblatec.internal.util.CoroutineDispatchers

interface OmidSessionFactory {

    fun create(): OmidSession

    class OmidSessionFactoryImpl(
        private val logger: Logger,
        private val dispatcherProvider: CoroutineDispatchers,
        private val resourceProvider: ResourceProvider,
        private val omidJsProvider: OmidJsProvider,
        private val verificationResourceProvider: VerificationResourceProvider
    ) : OmidSessionFactory {

        override fun create(): OmidSession {
            return OmidSession.OmidSessionImpl(
                logger = logger,
                dispatcherProvider = dispatcherProvider,
                resourceProvider = resourceProvider,
                omidJsProvider = omidJsProvider,
                verificationResourceProvider = verificationResourceProvider
            )
        }
    }
}
