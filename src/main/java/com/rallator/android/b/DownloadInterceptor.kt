/*
 * OkHttp interceptor that replaces each response body with a ProgressResponseBody, so reads report
 * progress to the callback.
 */
package com.rallator.android.b

import okhttp3.Interceptor
import okhttp3.Response

class DownloadInterceptor(private val downloadCallback: DownloadCallback) : Interceptor {

    override fun intercept( chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
                .body(ProgressResponseBody(response.body()!!, downloadCallback))
                .build()
    }
}
