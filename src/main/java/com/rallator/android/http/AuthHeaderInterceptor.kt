/*
 * Sets a fixed User-Agent header and the application's current token as the ut header on each
 * request of NetworkModule's IO client, replacing any earlier values, then sends it on down the
 * chain.
 */
package com.rallator.android.http

import com.rallator.android.application.UmInfoApplication
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object AuthHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        val url = originalRequest.url().newBuilder().build()
        val newBuilder: Request.Builder = originalRequest.newBuilder()
                .header("User-Agent", "com.rallator.android.v1.0.0")
                .header("ut", UmInfoApplication.instance.token)

        return chain.proceed(newBuilder.url(url).build())
    }

}
