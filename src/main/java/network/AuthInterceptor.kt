/*
 * Adds an "Authorization: Bearer" header with the token to each request when a token is set. With
 * a null token, requests pass through unchanged.
 */
package network

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(@JvmField val authToken: String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newBuilder = request.newBuilder()
        if (authToken != null) newBuilder.addHeader("Authorization", "Bearer $authToken")
        return chain.proceed(newBuilder.build())
    }
}
