/*
 * Holds the base URL, the timeouts in seconds, and the header names and values used by the client
 * and interceptor.
 */
package com.coder.electricapp.api

/**
 * API配置常量
 */
object ApiConfig {
    /**
     * A system property overrides the built-in default. Retrofit needs this value to end in a
     * slash.
     */
    val BASE_URL: String = System.getProperty("electricapp.api.url", "https://api.service.example/api/v1/")

    // 超时设置
    object Timeout {
        const val CONNECT = 30L
        const val READ = 30L
        const val WRITE = 30L
    }

    // 请求头
    object Headers {
        const val AUTHORIZATION = "Authorization"
        const val HP_LANGUAGE = "Hp-Language"
        const val CONTENT_TYPE = "Content-Type"
        const val APPLICATION_JSON = "application/json"
        const val LANGUAGE_VALUE = "zh_CN"
        const val BEARER = "Bearer"
    }
}
