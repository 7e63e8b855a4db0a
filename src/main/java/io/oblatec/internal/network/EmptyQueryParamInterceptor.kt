package io.oblatec.internal.network

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class EmptyQueryParamInterceptor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        val originalUrl: HttpUrl = originalRequest.url
        val newUrlBuilder: HttpUrl.Builder = originalUrl.newBuilder()

        // The loop walks the original URL's names, so removals on the builder don't disturb it.
        for (name in originalUrl.queryParameterNames) {
            val value = originalUrl.queryParameter(name)
            // queryParameter returns only the first value, so ?a=&b=1&a=2 loses both a values and
            // becomes ?b=1.
            if (value.isNullOrEmpty()) {
                // Якщо значення пусте, видаляємо цей параметр
                newUrlBuilder.removeAllQueryParameters(name)
            }
        }

        val newUrl: HttpUrl = newUrlBuilder.build() // This is an HttpUrl, not a String
        val newRequest: Request = originalRequest.newBuilder()
            .url(newUrl) // Use newUrl directly
            .build()

        return chain.proceed(newRequest)
    }
}
