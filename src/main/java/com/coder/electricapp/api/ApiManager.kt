/*
 * Process-wide facade over the ApiClient singleton that exposes its token manager and service
 * creation, so callers need only one entry point.
 */
package com.coder.electricapp.api

import android.content.Context

/**
 * 精简版API管理器 - 单例模式
 */
class ApiManager private constructor(context: Context) {

    val apiClient = ApiClient.getInstance(context)

    /**
     * 获取Token管理器
     */
    fun getTokenManager(): TokenManager = apiClient.tokenManager

    /**
     * 创建API服务
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return apiClient.createService(serviceClass)
    }

    companion object {
        @Volatile
        private var instance: ApiManager? = null

        /**
         * 获取ApiManager实例
         */
        fun getInstance(context: Context): ApiManager {
            return instance ?: synchronized(this) {
                // Uses the same double-checked locking as ApiClient, and both singletons are tied
                // to the application context.
                instance ?: ApiManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
