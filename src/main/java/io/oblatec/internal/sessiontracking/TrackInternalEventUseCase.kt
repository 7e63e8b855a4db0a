/*
 * Sends an internal tracking event with its parameters and retry count through SdkApi. It handles
 * errors the same way as the external variant: exceptions become Failure, network errors are
 * transformed, and mapResult gets the label.
 */
package io.oblatec.internal.sessiontracking

import io.oblatec.internal.network.SdkApi
import io.oblatec.internal.network.ServiceResultMapper
import io.oblatec.internal.network.NetworkError
import io.oblatec.internal.outcome.Failure
import io.oblatec.internal.outcome.Outcome
import io.oblatec.internal.outcome.Success
import io.oblatec.internal.tracking.TrackingParameters
import io.oblatec.internal.util.transformNetworkErrors
import okhttp3.ResponseBody

internal class TrackInternalEventUseCase(
    private val sdkApi: SdkApi,
) : ServiceResultMapper<ResponseBody, TrackInternalEventUseCase.Params>() {
    /**
     * eventRetryCount is passed unchanged to SdkApi. This class does no retrying itself.
     */
    data class Params(
        val url: String,
        val parameters: TrackingParameters,
        val eventRetryCount: Int,
    )

    /**
     * The label passed to mapResult separates this call's results from the external tracking call,
     * which is otherwise handled identically.
     */
    override suspend fun execute(params: Params): Outcome<ResponseBody, NetworkError> {
        val result =
            try {
                val r = sdkApi.trackInternalEvent(params.url, params.parameters, params.eventRetryCount)
                Success(r)
            } catch (e: Exception) {
                Failure(e)
            }
        return mapResult("TrackInternalEvent", result.transformNetworkErrors())
    }
}
