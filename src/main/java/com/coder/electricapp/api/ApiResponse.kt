/*
 * Models the server's JSON envelope of code, message and optional data. Its callback helper turns
 * a Retrofit response into either a transformed success value or an error string.
 */
package com.coder.electricapp.api

import com.google.gson.annotations.SerializedName
import retrofit2.Response

/**
 * 精简版通用API响应模型
 */
data class ApiResponse<T>(
    @SerializedName("code")
    val code: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: T? = null
) {
    /**
     * 处理API响应的通用方法
     */
    companion object {
        fun <T> handleApiResponse(
            response: Response<ApiResponse<Any>>,
            onSuccess: (T) -> Unit,
            onError: (String) -> Unit,
            transform: (Any?) -> T
        ) {
            if (response.isSuccessful) {
                response.body()?.let { apiResponse ->
                    when (apiResponse.code) {
                        // Only business code 200 counts as success. Any other code passes the
                        // server's message to onError.
                        200 -> {
                            try {
                                // Exceptions from transform are reported as a parse failure, and
                                // so are exceptions from onSuccess, since it also runs inside the
                                // try.
                                onSuccess(transform(apiResponse.data))
                            } catch (e: Exception) {
                                onError("数据解析失败: ${e.message}")
                            }
                        }
                        else -> {
                            onError(apiResponse.message)
                        }
                    }
                } ?: onError("响应数据为空")
            } else {
                // Reports an HTTP-level failure; for example, a 500 gives "网络请求失败: 500".
                onError("网络请求失败: ${response.code()}")
            }
        }
    }
}
