/*
 * Declares the contract for an Open Measurement ad session. It is set up from resources and a
 * verification list, then started and finished. Between those it reports the loaded, impression,
 * media-progress, volume and click events, and boolean checks show which session parts are
 * initialized.
 */
package io.oblatec.internal.omid2

import android.content.res.Resources
import com.iab.omid.library.odeeoio.adsession.media.VastProperties
import io.oblatec.internal.adresponse.Verification
import java.net.MalformedURLException

interface OmidAdSessionController {
    /**
     * The annotation exposes MalformedURLException as a checked exception to Java callers of
     * initialize.
     */
    @Throws(MalformedURLException::class)
    fun initialize(resources: Resources, verifications: List<Verification>)

    fun start()

    fun finish()

    fun loadedEvent(vProps: VastProperties)

    fun impressionOccurred()

    fun startMediaEvent(duration: Float, silentMode: Float)

    fun firstQuartileMediaEvent()

    fun midpointMediaEvent()

    fun thirdQuartileMediaEvent()

    fun completeMediaEvent()

    fun pauseMediaEvent()

    fun resumeMediaEvent()

    fun bufferStartMediaEvent()

    fun bufferFinishMediaEvent()

    fun skippedMediaEvent()

    fun volumeChangeMediaEvent(volume: Float)

    fun adUserInteractionClickEvent()

    fun isOmidJSEmpty(): Boolean

    fun isAdSessionContextInitialized(): Boolean

    fun isAdSessionConfigurationInitialized(): Boolean

    fun isPartnerCreated(): Boolean

    fun isAdSessionInitialized(): Boolean

    fun isMediaEventsInitialized(): Boolean

    fun isAdEventsInitialized(): Boolean
}
