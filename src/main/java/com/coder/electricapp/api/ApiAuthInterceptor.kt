/*
 * Adds the language header to every outgoing request and, when the token manager returns a bearer
 * token, an Authorization header, then passes the rebuilt request down the chain.
 */
package com.coder.electricapp.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * API认证拦截器
 */
class ApiAuthInterceptor(private val tokenManager: TokenManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // 添加认证头
        val requestBuilder = original.newBuilder()
            .addHeader(ApiConfig.Headers.HP_LANGUAGE, ApiConfig.Headers.LANGUAGE_VALUE)

        // 如果有 token，添加到请求头
        tokenManager.getBearerToken()?.let { token ->
            requestBuilder.addHeader(ApiConfig.Headers.AUTHORIZATION, token)
        }

        // Only the rebuilt copy proceeds; the original request object is not modified.
        return chain.proceed(requestBuilder.build())
    }
}
