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
            val values = originalUrl.queryParameterValues(name)
            // Only the empty values of a name are dropped, so ?a=&b=1&a=2 becomes ?b=1&a=2.
            if (values.any { it.isNullOrEmpty() }) {
                // Якщо значення пусте, видаляємо цей параметр
                newUrlBuilder.removeAllQueryParameters(name)
                values.filterNot { it.isNullOrEmpty() }.forEach { newUrlBuilder.addQueryParameter(name, it) }
            }
        }

        val newUrl: HttpUrl = newUrlBuilder.build() // This is an HttpUrl, not a String
        val newRequest: Request = originalRequest.newBuilder()
            .url(newUrl) // Use newUrl directly
            .build()

        return chain.proceed(newRequest)
    }
}
