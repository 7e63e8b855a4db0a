/*
 * Base for fetchers on Dispatchers.IO that turn the raw outcome of an HTTP call into an Outcome
 * holding the response body or a NetworkError. Only status 200 with a non-null body succeeds. Any
 * other response becomes an HttpError, and a thrown error becomes a ThrowableError. Each branch
 * logs a debug line naming the service.
 */
package io.oblatec.internal.network

import io.oblatec.internal.error.NetworkError
import io.oblatec.internal.fetcher.BaseFetcher
import io.oblatec.internal.http.ApiResponse
import io.oblatec.internal.logging.AppLogger
import io.oblatec.internal.outcome.Failure
import io.oblatec.internal.outcome.Outcome
import io.oblatec.internal.outcome.Success
import kotlinx.coroutines.Dispatchers

internal abstract class ServiceResultMapper<V : Any, P> : BaseFetcher<V, NetworkError, P>(Dispatchers.IO) {

    /**
     * Проміжний крок: Цей метод перетворює результат запиту
     * у наш внутрішній тип Outcome
     */
    fun mapResult(
        serviceName: String,
        result: Outcome<ApiResponse<V>, Throwable>
    ): Outcome<V, NetworkError> {
        return when (result) {
            is Success -> {
                // Exactly 200 is required: a 201 or 204 reply goes to the else branch and becomes
                // HttpError(201, errorBody).
                if (result.value.code() == 200) {
                    val body = result.value.body()
                    if (body != null) {
                        AppLogger.d("Successfully fetched $serviceName: $body")
                        Success(body)
                    } else {
                        AppLogger.d("$serviceName is null")
                        // A 200 without a body is reported as code 500 with no error body, so by
                        // code alone it looks like a server 500.
                        Failure(
                            NetworkError.HttpError(
                                500,
                                null
                            )
                        )
                    }
                } else {
                    AppLogger.d("Code ${result.value.code()} while fetching $serviceName")
                    Failure(
                        NetworkError.HttpError(
                            result.value.code(),
                            result.value.errorBody()
                        )
                    )
                }
            }
            is Failure -> {
                AppLogger.d("Error while fetching $serviceName")
                Failure(NetworkError.ThrowableError(result.error))
            }
        }
    }
}
