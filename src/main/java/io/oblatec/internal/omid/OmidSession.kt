/*
 * Wraps one OMID ad session for a native display ad: createAdSession builds it from the OMSDK
 * script and the prepared verification resources, and the other methods forward lifecycle calls to
 * it. State lives in three atomic references holding the session, its AdEvents and the ad view.
 * Until createAdSession has stored a session, start, the event methods and addFriendlyObstruction
 * do nothing, while registerAdView still keeps the view for later. SDK calls are wrapped so that
 * their exceptions are logged at debug level instead of propagating. stopSession finishes the
 * session and clears the stored view after a delay.
 */
package io.oblatec.internal.omid

import android.os.Handler
import android.os.Looper
import android.view.View
import com.iab.omid.library.odeeoio.adsession.AdEvents
import com.iab.omid.library.odeeoio.adsession.AdSession
import com.iab.omid.library.odeeoio.adsession.AdSessionConfiguration
import com.iab.omid.library.odeeoio.adsession.AdSessionContext
import com.iab.omid.library.odeeoio.adsession.CreativeType
import com.iab.omid.library.odeeoio.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.odeeoio.adsession.ImpressionType
import com.iab.omid.library.odeeoio.adsession.Owner
import com.iab.omid.library.odeeoio.adsession.Partner
import com.iab.omid.library.odeeoio.adsession.VerificationScriptResource
import io.oblatec.internal.adresponse.Verification
import io.oblatec.internal.logging.Logger
import io.oblatec.internal.util.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

interface OmidSession {
    fun start()
    fun loadedEvent()
    fun impressionOccurredEvent()
    fun stopSession()
    fun registerAdView(view: View)
    fun addFriendlyObstruction(
        view: View,
        purpose: FriendlyObstructionPurpose = FriendlyObstructionPurpose.OTHER
    )

    fun createAdSession(verifications: List<Verification> = emptyList())

    /**
     * The default arguments give each instance its own empty references and a fixed partner;
     * passing shared AtomicReferences would make instances share session state.
     */
    class OmidSessionImpl(
        private val logger: Logger,
        private val resourceProvider: ResourceProvider,
        private val omidJsProvider: OmidJsProvider,
        private val verificationResourceProvider: VerificationResourceProvider,
        private val partner: Partner = Partner.createPartner(
            "examplepartner",
            "v3.10.0+474-fd3382c3-release"
        ),
        private val adSessionRef: AtomicReference<AdSession> = AtomicReference(),
        private val adEventsRef: AtomicReference<AdEvents> = AtomicReference(),
        private val adViewRef: AtomicReference<View> = AtomicReference(),
        private val dispatcherProvider: CoroutineDispatchers,
        private val coroutineScope: CoroutineScope = CoroutineScope(dispatcherProvider.io)
    ) : OmidSession {

        @Synchronized
        override fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose) {
            // With no session this does nothing, and unlike the ad view the obstruction is not
            // remembered for a session created later.
            adSessionRef.get()?.let { session ->
                try {
                    session.addFriendlyObstruction(view, purpose, null)
                } catch (e: Exception) {
                    logger.debug(e, "Unable to add friendly obstruction")
                }
            }
        }

        @Synchronized
        override fun createAdSession(verifications: List<Verification>) {
            // A second call while a session exists is ignored, even if it passes different
            // verifications; only stopSession clears the way for a new session.
            if (adSessionRef.get() != null) {
                return
            }

            try {
                // A script that failed to load arrives here as an empty string and is passed on
                // unchanged.
                val omidJs = omidJsProvider.getOmidJs()
                // Verifications that cannot be converted are dropped, so this list may be shorter
                // than the input or empty.
                val verificationResources =
                    verificationResourceProvider.prepareVerificationResources(verifications)
                initSession(omidJs, verificationResources)
            } catch (e: Exception) {
                logger.debug(e, "Failed to create ad session")
            }
        }

        @Synchronized
        override fun impressionOccurredEvent() {
            try {
                // Null before a session exists, after stopSession, or when AdEvents creation
                // failed, so the impression is then silently skipped.
                adEventsRef.get()?.impressionOccurred()
            } catch (e: Exception) {
                logger.debug(e, "Unable to send OMID impression event")
            }
        }

        @Synchronized
        override fun loadedEvent() {
            try {
                // Same null cases as the impression event: the loaded signal is sent only while an
                // AdEvents object is stored.
                adEventsRef.get()?.loaded()
            } catch (e: Exception) {
                logger.debug(e, "Unable to send OMID loaded event")
            }
        }

        @Synchronized
        override fun registerAdView(view: View) {
            // The view is stored even when no session exists yet, so a session created later
            // registers it and stopSession can still release it.
            adViewRef.set(view)
            adSessionRef.get()?.let { session ->
                try {
                    session.registerAdView(view)
                } catch (e: Exception) {
                    logger.debug(e, "Unable to re-register ad view")
                }
            }
        }

        @Synchronized
        override fun start() {
            try {
                adSessionRef.get()?.start()
            } catch (e: Exception) {
                logger.debug(e, "Unable to start OMID session")
            }
        }

        // Not synchronized itself: finishing runs under the lock inside finishSession, and the
        // delayed clear runs later on the main thread.
        override fun stopSession() {
            // The view is read before finishing, so the delayed task compares against the view
            // that was registered for this session.
            val view = adViewRef.get() // the ad view reference is released only after a delay
            finishSession()
            view?.let {
                // After ONE_SECOND the view is cleared only if it is unchanged. For example, if
                // registerAdView stored view B during that second, compareAndSet(A, null) fails
                // and B is kept.
                Handler(Looper.getMainLooper()).postDelayed({
                    // clear only stored ad view, if no other views were registered in meantime
                    adViewRef.compareAndSet(it, null)
                }, ONE_SECOND)
            }
        }

        @Synchronized
        private fun finishSession() {
            try {
                // getAndSet empties the reference before finish runs, so even if finish throws,
                // the old session is gone and a later createAdSession can build a new one.
                adSessionRef.getAndSet(null)?.finish()
            } catch (e: Exception) {
                logger.debug(e, "Unable to finish OMID session")
            } finally {
                // Runs in finally so the events object is dropped even when finish throws.
                adEventsRef.set(null)
            }
        }

        @Synchronized
        private fun initSession(
            omidJs: String,
            verificationResources: List<VerificationScriptResource>
        ) {
            // Repeats createAdSession's check under the same re-entrant lock, so this method
            // cannot replace an existing session on its own.
            if (adSessionRef.get() != null) {
                return
            }

            val adSessionConfig = try {
                AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.NATIVE_DISPLAY,
                    ImpressionType.BEGIN_TO_RENDER,
                    Owner.NATIVE,
                    Owner.NONE,
                    false
                )
            } catch (e: Exception) {
                logger.debug(e, "Unable to create AdSessionConfiguration for Native Display")
                return
            }

            val adSessionContext = try {
                // The two trailing nulls leave the optional content URL and custom reference data
                // unset.
                AdSessionContext.createNativeAdSessionContext(
                    partner,
                    omidJs,
                    verificationResources,
                    null,
                    null,
                )
            } catch (e: Exception) {
                logger.debug(e, "Unable to create Native AdSessionContext")
                return
            }

            // A failure yields null, which falls through to return, so nothing is stored and a
            // later createAdSession can try again.
            val adSession = try {
                AdSession.createAdSession(adSessionConfig, adSessionContext)
            } catch (e: Exception) {
                logger.debug(e, "Unable to create AdSession")
                null
            } ?: return


            // A failure here is not fatal: the session is still stored with null events, so start
            // and obstructions work but loaded and impression calls do nothing.
            val adEvents = try {
                AdEvents.createAdEvents(adSession)
            } catch (e: Exception) {
                logger.debug(e, "Unable to create AdEvents")
                null
            }

            // An ad view registered before the session existed is registered with it now.
            adViewRef.get()?.let { view ->
                try {
                    adSession.registerAdView(view)
                } catch (e: Exception) {
                    logger.debug(e, "Unable to register ad view")
                }
            }

            // The session and events are stored only at the end, so every early return above
            // leaves both references null.
            adSessionRef.set(adSession)
            adEventsRef.set(adEvents)
        }

        companion object {
            /**
             * Delay in milliseconds before stopSession releases the stored ad view.
             */
            private const val ONE_SECOND: Long = 1000
        }
    }
}
