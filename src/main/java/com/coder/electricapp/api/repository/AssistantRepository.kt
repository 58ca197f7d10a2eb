/*
 * Fetches one page of the assistant content ranking through AssistantService and hands the item
 * list to a callback. The single suspend method builds the request, logs it and the raw body, then
 * lets ApiResponse.handleApiResponse choose between success and error. It passes a transform that
 * converts the payload into AssistantCofRankResponse through a Gson JSON round trip, and any
 * thrown exception ends at onError.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.AssistantCofRankRequest
import com.coder.electricapp.api.model.AssistantCofRankResponse
import com.coder.electricapp.api.model.AssistantContentItem
import com.coder.electricapp.api.service.AssistantService
import com.google.gson.Gson

/**
 * 助手Repository
 * 提供助手内容相关的数据访问方法
 */
class AssistantRepository(private val context: Context) {

    private val assistantService: AssistantService = ApiClient.getInstance(context).createService(AssistantService::class.java)
    private val gson = Gson()

    /**
     * 获取助手内容排行榜
     * @param page 页码
     * @param limit 每页数量
     * @param search 搜索参数，默认为空Map
     * @param onSuccess 成功回调，返回助手内容列表
     * @param onError 错误回调，返回错误消息
     */
    suspend fun getCofRank(
        page: Int,
        limit: Int,
        search: Map<String, Any> = emptyMap(),
        onSuccess: (List<AssistantContentItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        // When callers omit search, the request is sent with the default empty map.
        try {
            // 构建请求体
            val request = AssistantCofRankRequest(
                page = page,
                limit = limit,
                search = search
            )
            
            Log.d("AssistantRepository", "获取助手内容排行榜请求: $request")
            val response = assistantService.getCofRank(request)
            // handleApiResponse gives its onSuccess the already transformed
            // AssistantCofRankResponse, and only that object's data list is forwarded to the
            // caller.
            Log.d("AssistantRepository", "获取助手内容排行榜响应: ${response.body()}")
            
            // 处理API响应
            ApiResponse.handleApiResponse(
                response = response,
                onSuccess = { result ->
                    onSuccess(result.data)
                },
                onError = onError,
                transform = { jsonData ->
                    val jsonString = gson.toJson(jsonData)
                    gson.fromJson(jsonString, AssistantCofRankResponse::class.java)
                }
            )
        } catch (e: Exception) {
            // Covers network failures and exceptions from the transform or callbacks; a null
            // message falls back to 网络请求失败.
            Log.e("AssistantRepository", "获取助手内容排行榜失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }
}
