/*
 * Converts verification entries from the ad response into OMID verification script resources for
 * session creation. Each entry is handled on its own. An entry with a malformed URL, or one whose
 * SDK construction throws, is logged and dropped, so the result keeps the input order but may be
 * shorter than the input.
 */
package io.oblatec.internal.omid

import com.iab.omid.library.odeeoio.adsession.VerificationScriptResource
import io.oblatec.internal.adresponse.Verification
import io.oblatec.internal.logging.Logger
import java.net.URL

interface VerificationResourceProvider {
    fun prepareVerificationResources(verifications: List<Verification>): List<VerificationScriptResource>

    class VerificationResourceProviderImpl(private val logger: Logger) : VerificationResourceProvider {
        override fun prepareVerificationResources(verifications: List<Verification>): List<VerificationScriptResource> {
            return verifications.mapNotNull(::createVerificationResource)
        }

        private fun createVerificationResource(verification: Verification): VerificationScriptResource? {
            return try {
                val vendorKey = verification.vendor
                // The URL constructor throws for an unparsable uri, which the catch below turns
                // into a dropped entry.
                val javascriptResourceUrl = URL(verification.javascriptResource.uri)
                val verificationParams = verification.verificationParameters

                // With no parameters the vendor key is not used at all; only entries that carry
                // parameters build a resource with vendor key, URL and parameters.
                if (verificationParams.isNullOrEmpty()) {
                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(javascriptResourceUrl)
                } else {
                    VerificationScriptResource.createVerificationScriptResourceWithParameters(
                        vendorKey,
                        javascriptResourceUrl,
                        verificationParams
                    )
                }
            } catch (e: Exception) {
                logger.debug(e, "Unable to create VerificationScriptResource")
                null
            }
        }
    }
}
