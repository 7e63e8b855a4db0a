/*
 * Sends one session event through SdkApi and returns an Outcome holding the response body or a
 * NetworkError. The request result is wrapped as Success or Failure, passed through
 * NetworkResultMapper, and then handed to the inherited mapResult with the "TrackSessionEvent"
 * label.
 */
package io.oblatec.internal.sessiontracking

import io.oblatec.internal.errors.NetworkError
import io.oblatec.internal.events.SessionEvent
import io.oblatec.internal.network.SdkApi
import io.oblatec.internal.network.ServiceResultMapper
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Outcome
import io.oblatec.internal.result.Success
import io.oblatec.internal.util.NetworkResultMapper
import okhttp3.ResponseBody

internal class TrackSessionEventCall(
    private val sdkApi: SdkApi,
) : ServiceResultMapper<ResponseBody, TrackSessionEventCall.Params>() {

    override suspend fun execute(params: Params): Outcome<ResponseBody, NetworkError> {
        // Any exception from the request becomes a failed outcome instead of propagating.
        val result = try {
            Success(
                sdkApi.trackSessionEvent(
                    url = params.url,
                    sessionEvent = params.sessionEvent,
                    eventRetryCount = params.eventRetryCount,
                )
            )
        } catch (e: Exception) {
            Failure(e)
        }
        // Network errors are transformed first, so mapResult receives the already-translated
        // result.
        return mapResult("TrackSessionEvent", NetworkResultMapper.transformNetworkErrors(result))
    }

    /**
     * The url may be null and is passed to sdkApi unchanged, together with the event and its retry
     * count.
     */
    data class Params(val url: String?, val sessionEvent: SessionEvent, val eventRetryCount: Int)

}
