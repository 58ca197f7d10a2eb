/*
 * Fetches the list of unsatisfactory-item options for service comments and reports them through
 * the caller's callbacks. The API service is built through ApiClient on first use, the raw
 * response is passed to handleApiResponse, and a success payload is re-serialized with Gson into
 * CommentItemsResponse before its items go to onSuccess. Error results and thrown exceptions both
 * end in onError.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.CommentItemsResponse
import com.coder.electricapp.api.model.ServiceCommentItem
import com.coder.electricapp.api.service.ServiceService

/**
 * 服务评论仓库类
 * 处理不满意项相关的API调用
 */
class ServiceCommentRepository(private val context: Context) {
    
    /**
     * Lazy, so ApiClient is only reached when getCommentItems first runs, not when the repository
     * is constructed.
     */
    private val service: ServiceService by lazy {
        ApiClient.getInstance(context).createService(ServiceService::class.java)
    }
    
    /**
     * 获取不满意项
     */
    suspend fun getCommentItems(
        onSuccess: (List<ServiceCommentItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val response = service.getCommentItems()
            
            val result = handleApiResponse<CommentItemsResponse>(
                response = response,
                successMessage = "获取评价不满意项",
                errorMessage = "获取评价不满意项失败",
                tag = "ServiceCommentRepository",
                context = context
            )
            
            when (result) {
                is ApiResult.Success<*> -> {
                    // 安全地转换类型
                    val gson = com.google.gson.Gson()
                    // The JSON round trip converts whatever object result.data holds into
                    // CommentItemsResponse; a null data serializes to "null", which Gson parses
                    // back to null.
                    val jsonString = gson.toJson(result.data)
                    val data = gson.fromJson(jsonString, CommentItemsResponse::class.java)
                    
                    // A null payload or null items list becomes an empty list, so onSuccess never
                    // receives null.
                    val items: List<ServiceCommentItem> = data?.items ?: emptyList()
                    onSuccess(items)
                }
                is ApiResult.Error -> {
                    onError(result.message)
                }
            }
            
        } catch (e: Exception) {
            Log.e("ServiceCommentRepository", "获取不满意项异常", e)
            // An exception without a message falls back to a fixed network-failure text.
            onError(e.message ?: "网络请求失败")
        }
    }
}
