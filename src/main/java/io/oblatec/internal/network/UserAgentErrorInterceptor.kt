/*
 * OkHttp interceptor that sets the User-Agent header on every request. If proceeding throws any
 * Exception, it logs a warning and returns a synthetic HTTP/1.1 response with an empty message and
 * a "{}" body instead of rethrowing.
 */
package io.oblatec.internal.network

import io.oblatec.internal.logging.AppLogger
import io.oblatec.internal.util.UserAgent
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal object UserAgentErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        return try {
            chain.proceed(
                chain.request().newBuilder()
                    .header("User-Agent", UserAgent.getUserAgentString())
                    .build()
            )
        } catch (e: Exception) {
            AppLogger.w(e)
            // Create a custom response for errors
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(
                    if (e is SocketException || e is SocketTimeoutException || e is UnknownHostException || e is IOException) {
                        // All three socket and host exceptions are IOException subtypes, so 901
                        // covers any IOException, and only other exceptions get 900.
                        901
                    } else {
                        900
                    }
                ) // Custom error code
                .message("")
                .body("{}".toResponseBody(null))
                .build()
        }
    }
}
