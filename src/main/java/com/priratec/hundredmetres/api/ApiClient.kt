/*
 * Lazily creates one shared ApiService backed by Retrofit, with RxJava2 call adapters and a JSON
 * converter. Every request goes through an OkHttp client that runs HeaderInterceptor and then
 * CommonParamsInterceptor, in the order they were added. That client uses 20-second read, connect
 * and write timeouts and ignores any system proxy. The base URL is read from the "baimi.api.url"
 * system property only once, on the first access to service, so changing the property later has no
 * effect.
 */
package com.priratec.hundredmetres.api

import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

internal class ApiClient {
    companion object {
        private var retrofit: Retrofit? = null
        private var apiService: ApiService? = null

        /**
         * Built once when the companion object is initialized, and reused for every request made
         * through the service.
         */
        private val httpClient: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(CommonParamsInterceptor())
                .readTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build()

        // Builds the Retrofit instance and service on first use, under a lock on ApiClient
        val service: ApiService?
            get() {
                synchronized(ApiClient::class.java) {
                    // Later calls skip this block and return the cached apiService.
                    if (retrofit == null) {
                        retrofit = Retrofit.Builder()
                                .baseUrl(System.getProperty("baimi.api.url", "http://api.example/"))
                                .addConverterFactory(JsonConverterFactory.create())
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .client(httpClient)
                                .build()
                        apiService = retrofit?.create(ApiService::class.java)
                    }
                    return apiService
                }
            }
    }
}
