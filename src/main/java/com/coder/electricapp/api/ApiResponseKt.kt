/*
 * Turns a Retrofit response carrying an ApiResponse envelope into an ApiResult, logging each
 * outcome and, when a context is given, toasting any error text. HTTP success with code 200 fires
 * onSuccess and then yields Success with possibly null data. Code 401 also asks TokenManager to
 * handle the unauthorized state. Other codes, a null body and HTTP failures all yield Error. The
 * top-level function simply forwards to the extension for callers that prefer a plain call.
 */
package com.coder.electricapp.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import retrofit2.Response

/**
 * 处理API响应的扩展函数，简化Activity中的代码
 * @param successMessage 操作名称，用于日志
 * @param errorMessage 默认错误消息
 * @param tag 日志标签
 * @param onSuccess 成功时的回调函数
 * @param context 上下文，用于显示Toast
 */
fun <T> Response<ApiResponse<T>>.handleApiResponse(
    successMessage: String,
    errorMessage: String,
    tag: String = "ApiResponse",
    onSuccess: ((Any?) -> Unit)? = null,
    context: android.content.Context? = null
): ApiResult<T?> {
    // body() is read before the success check, so an HTTP error logs null here.
    Log.d(tag, "$successMessage 响应: ${body()}")

    return if (isSuccessful) {
        val body = body()
        if (body != null) {
            if (body.code == 200) {
                onSuccess?.invoke(body.data)
                ApiResult.Success(body.data)
            } else if (body.code == 401) {
                // 处理401未授权错误
                Log.w(tag, "检测到401错误: ${body.message}")
                // 清理本地Token
                if (context != null) {
                    com.coder.electricapp.api.TokenManager.getInstance(context).handleUnauthorized()
                } else {
                    Log.w(tag, "无法清理Token: context为null")
                }
                // 显示用户友好的提示
                context?.let { ctx ->
                    Handler(Looper.getMainLooper()).post {
                        // Toasts are posted to the main looper because this function may be called
                        // from a background thread.
                        Toast.makeText(ctx, body.message, Toast.LENGTH_SHORT).show()
                    }
                }
                ApiResult.Error(body.message)
            } else {
                // This local shadows the errorMessage parameter, so the toast and the Error carry
                // the server's message rather than the caller's default.
                val errorMessage = body.message
                Log.e(tag, "API错误: $errorMessage")
                context?.let { ctx ->
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
                ApiResult.Error(errorMessage)
            }
        } else {
            Log.e(tag, "API响应体为null")
            context?.let { ctx ->
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
            // Only the null-body case uses the caller-supplied errorMessage.
            ApiResult.Error(errorMessage)
        }
    } else {
        // For example, HTTP 404 gives "网络请求失败: 404".
        val errorMessage = "网络请求失败: ${code()}"
        Log.e(tag, errorMessage)
        context?.let { ctx ->
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
        ApiResult.Error(errorMessage)
    }
}

/**
 * 以普通函数形式调用的 [handleApiResponse]，参数同上
 * @param response API响应
 */
@JvmName("handleApiResponseOf")
fun <T> handleApiResponse(
    response: Response<ApiResponse<T>>,
    successMessage: String,
    errorMessage: String,
    tag: String = "ApiResponse",
    onSuccess: ((Any?) -> Unit)? = null,
    context: Context? = null
): ApiResult<T?> = response.handleApiResponse(successMessage, errorMessage, tag, onSuccess, context)
