/*
 * Builds the app's two Retrofit service singletons once, in the object's initializer, and hands
 * them out through getters. The API service uses a client with retries, strict hostname checks,
 * UserAgentInterceptor and logging, and accepts RxJava2 or coroutine return types. The IO service
 * uses its own client with AuthHeaderInterceptor, an optional download interceptor, lenient Gson
 * and a single-thread callback executor. The base URL comes from the rallator.api.url system
 * property, else the production URL.
 */
package com.rallator.android.http

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.rallator.android.b.DownloadCallback
import com.rallator.android.b.DownloadInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.apache.commons.lang3.concurrent.BasicThreadFactory
import org.apache.http.conn.ssl.SSLSocketFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object NetworkModule{

    private val apiService: ApiService
    private val ioApiService: IOApiService

    private val apiUrl: String
    private const val prodApiUrl: String = "https://api-server.example"
    private const val devApiUrl: String = "http://dev-server.example"

    init {
        // Must run first in init: both service builders read apiUrl, and buildIoApiService reads
        // the field directly rather than taking it as a parameter.
        apiUrl = System.getProperty("rallator.api.url") ?: prodApiUrl
        apiService = buildApiService(apiUrl)
        // The shared IO service gets no download callback, so its client leaves out
        // DownloadInterceptor.
        ioApiService = createIoApiService(null)
    }

    fun getApiService(): ApiService {
        return apiService
    }

    fun getIoApiService(): IOApiService {
        return ioApiService
    }

    /**
     * Each call builds a new client, executor and Retrofit instance; passing a callback yields a
     * service whose client also runs DownloadInterceptor with it.
     */
    fun createIoApiService(callback: DownloadCallback?): IOApiService {
        return buildIoApiService(callback)
    }

    /**
     * Retrofit tries call adapter factories in the order added, so RxJava2 return types match the
     * first factory and Deferred types fall through to the coroutine one.
     */
    private fun initRetrofit(url: String): Retrofit {
        val retrofit: Retrofit = Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
        return retrofit
    }

    private fun buildApiService(apiUrl: String): ApiService {
        val retrofit2: Retrofit = initRetrofit(apiUrl)
        return retrofit2.create(ApiService::class.java)
    }

    private fun buildIoApiService(callback: DownloadCallback?): IOApiService {
        // One daemon worker with a 1024-slot queue delivers Retrofit callbacks; a task arriving
        // while the queue is full is rejected by AbortPolicy with RejectedExecutionException.
        val callbackExecutor = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(1024),
                BasicThreadFactory.Builder().namingPattern("schedule-pool-%d").daemon(true).build(), ThreadPoolExecutor.AbortPolicy())
        val builder = OkHttpClient().newBuilder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor)
        // Interceptors run in the order added, so DownloadInterceptor sees the request after the
        // auth headers are set and before logging.
        if (callback != null) {
            builder.addInterceptor(DownloadInterceptor(callback))
        }
        builder.addInterceptor(createLoggingInterceptor())
        val client: OkHttpClient = builder.build()
        // Lenient parsing lets Gson accept some malformed JSON, such as unquoted names, that
        // strict parsing would reject.
        val gson: Gson = GsonBuilder()
                .setLenient()
                .create()
        val retrofit = Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .callbackExecutor(callbackExecutor)
                .build()
        return retrofit.create(IOApiService::class.java)
    }

    private fun createLoggingInterceptor(): Interceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE makes this interceptor log nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        return loggingInterceptor
    }

    /**
     * Client for ApiService; failed connections are retried, and hostnames are checked strictly
     * against the server certificate.
     */
    private fun createHttpClient(): OkHttpClient {
        val builder: OkHttpClient = OkHttpClient().newBuilder()
                .retryOnConnectionFailure(true)
                .hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(20000, TimeUnit.SECONDS)
                .addInterceptor(UserAgentInterceptor)
                .addInterceptor(createLoggingInterceptor())
                .build()
        return builder
    }
}
