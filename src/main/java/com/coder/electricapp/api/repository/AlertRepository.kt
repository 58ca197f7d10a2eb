/*
 * Fetches alert fault categories and paged fault records through AlertService and delivers them to
 * callbacks instead of return values. Both suspend methods follow one flow: call the service, log
 * the raw body, turn the Retrofit response into an ApiResult with handleApiResponse, then read the
 * success payload as a typed response through a Gson round trip. Failures reach onError as the
 * ApiResult message, a parse-failure text, or the message of a thrown exception.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.AlertDataRequest
import com.coder.electricapp.api.model.AlertDataResponse
import com.coder.electricapp.api.model.AlertFaultsResponse
import com.coder.electricapp.api.model.AlertItem
import com.coder.electricapp.api.model.AlertSearchParams
import com.coder.electricapp.api.model.FaultCategory
import com.coder.electricapp.api.service.AlertService
import com.google.gson.Gson

/**
 * 告警Repository
 * 提供告警相关的数据访问方法
 */
class AlertRepository(private val context: Context) {

    /**
     * Built once per repository from the ApiClient instance obtained with the same context, and
     * shared by both methods.
     */
    private val alertService: AlertService = ApiClient.getInstance(context).createService(AlertService::class.java)
    /**
     * Used only for the JSON round trip that turns result.data into a typed response class.
     */
    private val gson = Gson() // 创建Gson实例

    /**
     * 获取故障分类
     * @param onSuccess 成功回调，返回故障分类列表
     * @param onError 错误回调，返回错误消息
     */
    suspend fun getAlertFaults(
        onSuccess: (List<FaultCategory>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Catches failures from the request itself or from handleApiResponse; onError then gets
        // the exception message, or 网络请求失败 when that message is null.
        try {
            val response = alertService.getAlertFaults()
            Log.d("AlertRepository", "获取故障分类响应: ${response.body()}")
            
            // 使用统一的错误处理
            val result = response.handleApiResponse(
                successMessage = "获取故障分类",
                errorMessage = "获取故障分类失败",
                tag = "AlertRepository",
                context = context
            )
            
            when (result) {
                is ApiResult.Success -> {
                    // 数据解析
                    try {
                        // result.data is written back to JSON and parsed as AlertFaultsResponse,
                        // so the payload only has to match that class's fields by name; its items
                        // list is what callers receive.
                        val jsonData = gson.toJson(result.data)
                        val faultCategories = gson.fromJson(jsonData, AlertFaultsResponse::class.java).items
                        // onSuccess runs inside this try, so an exception thrown by the callback
                        // itself is also reported through onError with the parse-failure prefix.
                        onSuccess(faultCategories)
                    } catch (e: Exception) {
                        onError("数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: Exception) {
            Log.e("AlertRepository", "获取故障分类失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取故障数据列表
     * @param page 页码
     * @param limit 每页数量
     * @param lastId 上一批数据的最后ID
     * @param faultId 故障ID
     * @param onSuccess 成功回调，返回故障数据列表
     * @param onError 错误回调，返回错误消息
     */
    suspend fun getAlertData(
        page: Int,
        limit: Int,
        lastId: Int,
        faultId: Int,
        onSuccess: (List<AlertItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // page and limit sit at the top level while lastId and faultId are nested, e.g. page
            // 1, limit 20, lastId 0, faultId 3 becomes AlertDataRequest(1, 20,
            // AlertSearchParams(0, 3)).
            val requestBody = AlertDataRequest(
                page,
                limit,
                AlertSearchParams(lastId, faultId)
            )
            
            val response = alertService.getAlertData(requestBody)
            Log.d("AlertRepository", "获取故障数据响应: ${response.body()}")
            
            // 使用统一的错误处理
            val result = response.handleApiResponse(
                successMessage = "获取故障数据",
                errorMessage = "获取故障数据失败",
                tag = "AlertRepository",
                context = context
            )
            
            when (result) {
                is ApiResult.Success -> {
                    // 数据解析
                    try {
                        val jsonData = gson.toJson(result.data)
                        // Same round trip as for fault categories, but the list comes from the
                        // data field of AlertDataResponse.
                        val alertItems = gson.fromJson(jsonData, AlertDataResponse::class.java).data
                        onSuccess(alertItems)
                    } catch (e: Exception) {
                        onError("数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: Exception) {
            Log.e("AlertRepository", "获取故障数据失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }
}
