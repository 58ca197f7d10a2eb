/*
 * Fetches the fault list and reports it through onSuccess or onError, following the same steps as
 * the comment-item repository. The service is created lazily through ApiClient, the response goes
 * through handleApiResponse, and a success payload is turned into FaultListResponse by a Gson JSON
 * round trip. Each stage is logged, including the number of items returned. Exception messages are
 * prefixed with a fault-list context before reaching onError.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.FaultItem
import com.coder.electricapp.api.model.FaultListResponse
import com.coder.electricapp.api.service.ServiceService

class ServiceFaultRepository(private val context: Context) {
    /**
     * Built on first access inside getFaultList rather than at construction.
     */
    private val faultService: ServiceService by lazy {
        ApiClient.getInstance(context).createService(ServiceService::class.java)
    }
    
    /**
     * 获取故障列表
     */
    suspend fun getFaultList(
        onSuccess: (List<FaultItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("FaultServiceRepository", "开始获取故障列表")
            
            val response = faultService.getFaultList()
            
            // The explicit type on result lets handleApiResponse infer FaultListResponse? as its
            // type argument.
            when (val result: ApiResult<FaultListResponse?> = handleApiResponse(
                response = response,
                successMessage = "获取故障列表",
                errorMessage = "获取故障列表失败",
                tag = "FaultServiceRepository",
                context = context
            )) {
                is ApiResult.Success -> {
                    // 安全地转换类型
                    val gson = com.google.gson.Gson()
                    // Serializing and parsing again converts the untyped data into
                    // FaultListResponse; null data comes back as null.
                    val jsonString = gson.toJson(result.data)
                    val data = gson.fromJson(jsonString, FaultListResponse::class.java)
                    
                    // Missing data or items fall back to an empty list, so a count of 0 is logged
                    // and onSuccess still runs.
                    val faultItems: List<FaultItem> = data?.items ?: emptyList()
                    Log.d("FaultServiceRepository", "获取到${faultItems.size}个故障项目")
                    onSuccess(faultItems)
                }
                is ApiResult.Error -> {
                    Log.e("FaultServiceRepository", "API错误: ${result.message}")
                    onError(result.message)
                }
            }
            
        } catch (e: Exception) {
            // Unlike the error branch, this message carries a prefix; if e.message is null, the
            // template inserts the text "null".
            val errorMessage = "获取故障列表异常: ${e.message}"
            Log.e("FaultServiceRepository", errorMessage, e)
            onError(errorMessage)
        }
    }
}
