/*
 * Sends an external tracking event to a given URL through SdkApi. Any Exception from the call
 * becomes a Failure, network errors are transformed, and the outcome is passed to mapResult under
 * a fixed label.
 */
package io.oblatec.internal.sessiontracking

import io.oblatec.internal.network.SdkApi
import io.oblatec.internal.network.ServiceResultMapper
import io.oblatec.internal.network.NetworkError
import io.oblatec.internal.outcome.Failure
import io.oblatec.internal.outcome.Outcome
import io.oblatec.internal.outcome.Success
import io.oblatec.internal.util.transformNetworkErrors
import okhttp3.ResponseBody

internal class TrackExternalEventUseCase(
    private val sdkApi: SdkApi,
) : ServiceResultMapper<ResponseBody, TrackExternalEventUseCase.Params>() {
    data class Params(
        val url: String,
    )

    /**
     * The returned Outcome carries the raw ResponseBody on success, and a thrown Exception ends up
     * as a NetworkError instead of escaping to the caller.
     */
    override suspend fun execute(params: Params): Outcome<ResponseBody, NetworkError> {
        val result =
            try {
                val r = sdkApi.trackExternalEvent(params.url)
                Success(r)
            } catch (e: Exception) {
                Failure(e)
            }
        return mapResult("TrackExternalEvent", result.transformNetworkErrors())
    }
}
