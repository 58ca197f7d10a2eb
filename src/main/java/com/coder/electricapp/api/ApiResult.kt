/*
 * Sealed success-or-error result. onSuccess and onError run only for the matching case and return
 * this, so they can be chained.
 */
package com.coder.electricapp.api

/**
 * 精简版API结果包装类
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    /**
     * Because the type parameter is declared out, Nothing lets Error stand in for an ApiResult of
     * any type.
     */
    data class Error(val message: String) : ApiResult<Nothing>()

    /**
     * 成功时执行操作
     */
    inline fun onSuccess(action: (T) -> Unit): ApiResult<T> {
        if (this is Success) action(data)
        return this
    }

    /**
     * 错误时执行操作
     */
    inline fun onError(action: (String) -> Unit): ApiResult<T> {
        if (this is Error) action(message)
        return this
    }
}
