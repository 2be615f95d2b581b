/*
 * Builds Retrofit services for the server at AppConfig.baseUrl and reuses one Retrofit until that
 * base URL changes. Every call made through it carries the stored token in a "token" header.
 */
package com.galbevo.commonbase.net

import app.core.base.AppConfig
import com.galbevo.commonbase.util.SpUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** The Retrofit client the network holders share; the stored token goes with every call. */
object HttpClient {
    /**
     * The cached client, kept only while its base URL still equals AppConfig.baseUrl.
     */
    private var retrofit: Retrofit? = null

    @JvmStatic
    @Synchronized
    fun <T> create(api: Class<T>): T {
        var current = retrofit
        // Rebuilt when none exists yet or the configured base URL has changed, so a switch of
        // server applies from the next create call.
        if (current == null || current.baseUrl().toString() != AppConfig.baseUrl) {
            // The interceptor reads SpUtils.getToken() anew on each request, so a token saved
            // after the client was built is still sent.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("token", SpUtils.getToken()).build())
                }
                .build()
            current = Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            retrofit = current
        }
        return current!!.create(api)
    }
}
