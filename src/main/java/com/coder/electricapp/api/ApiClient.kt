/*
 * Builds one shared Retrofit setup: an OkHttp client with timeouts, the auth interceptor and body
 * logging, wrapped in a Gson-backed Retrofit that creates service proxies. The client and the
 * Retrofit instance are both lazy, so neither is built until the first createService call. The
 * token manager is shared with the interceptor.
 */
package com.coder.electricapp.api

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 精简版API客户端
 */
class ApiClient private constructor(context: Context) {

    // Token管理器
    val tokenManager = TokenManager.getInstance(context)

    // OkHttp客户端
    private val okHttpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // Authorization values are masked because BODY level prints every header and payload.
            redactHeader(ApiConfig.Headers.AUTHORIZATION)
            level = HttpLoggingInterceptor.Level.BODY
        }

        val authInterceptor = ApiAuthInterceptor(tokenManager)

        // The auth interceptor runs first, so the logging interceptor sees the headers it added.
        OkHttpClient.Builder()
            .connectTimeout(ApiConfig.Timeout.CONNECT, TimeUnit.SECONDS)
            .readTimeout(ApiConfig.Timeout.READ, TimeUnit.SECONDS)
            .writeTimeout(ApiConfig.Timeout.WRITE, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    // Retrofit实例
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(ApiConfig.BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * 创建API服务
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    companion object {
        @Volatile
        private var instance: ApiClient? = null

        fun getInstance(context: Context): ApiClient {
            return instance ?: synchronized(this) {
                // This is double-checked locking. Keeping only the application context means the
                // singleton never holds on to an Activity.
                instance ?: ApiClient(context.applicationContext).also { instance = it }
            }
        }
    }
}
