/*
 * Wraps the electrician endpoints of UserService (listing job types, submitting an application and
 * reading the current user's application) and turns each response into an ApiResult. Every call
 * passes the response through handleApiResponse first. On Success the untyped data is converted
 * into the method's response type. An exception from the call or from the conversion ends as
 * ApiResult.Error with a message. One instance is shared process-wide through getInstance, which
 * keeps the application context used to build the service.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.ApplyElectricianRequest
import com.coder.electricapp.api.model.ApplyElectricianResponse
import com.coder.electricapp.api.model.ElectricianDetailResponse
import com.coder.electricapp.api.model.ElectricianTypesResponse
import com.coder.electricapp.api.service.UserService
import com.google.gson.Gson

class UserElectricianRepository private constructor(private val context: Context) {
    private val apiManager = ApiManager.getInstance(context)
    private val userService: UserService = apiManager.createService(UserService::class.java)
    /**
     * One Gson instance serves both the debug logging and the JSON round-trip that converts
     * untyped data into typed models.
     */
    private val gson = Gson() // 用于JSON序列化与解析

    /**
     * 获取电工作业类型列表
     */
    suspend fun getElectricianTypes(): ApiResult<ElectricianTypesResponse> {
        // The outer try catches exceptions from the service call or from handleApiResponse, so the
        // suspend function returns an Error instead of throwing.
        return try {
            val response = userService.getElectricianTypes()
            
            when (val result = handleApiResponse(
                response = response,
                successMessage = "获取电工作业类型列表",
                errorMessage = "获取电工作业类型列表失败",
                tag = "UserElectricianRepository",
                context = context
            )) {
                is ApiResult.Success -> {
                    // 将data重新序列化后解析为ElectricianTypesResponse
                    try {
                        // result.data is not typed as the target model, so it is written back to
                        // JSON and read again with Gson; fields absent from that JSON are left
                        // unset rather than causing an error.
                        val rawData = gson.toJson(result.data)
                        val typesResponse = gson.fromJson(rawData, ElectricianTypesResponse::class.java)
                        Log.d("UserElectricianRepository", "电工作业类型列表获取成功")
                        Log.d("UserElectricianRepository", "响应数据: $rawData")
                        ApiResult.Success(typesResponse)
                    } catch (e: Exception) {
                        Log.e("UserElectricianRepository", "解析电工作业类型列表响应失败", e)
                        // A mismatch between the data and the model becomes an Error even though
                        // the server reported success, with the Gson exception message appended to
                        // the prefix.
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e("UserElectricianRepository", "获取电工作业类型列表异常", e)
            // An exception without a message falls back to the generic network-failure text, so
            // this Error always carries a non-null message.
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 提交电工申请
     */
    suspend fun applyElectrician(request: ApplyElectricianRequest): ApiResult<ApplyElectricianResponse> {
        // Both when branches below return from the function directly, so the value of this outer
        // try is used only when its catch runs.
        return try {
            Log.d("UserElectricianRepository", "开始提交电工申请")
            // The full request is serialized into logcat, so whatever fields it holds appear in
            // the debug log.
            Log.d("UserElectricianRepository", "请求参数: ${gson.toJson(request)}")
            
            val response = userService.applyElectrician(request)
            
            when (val result = handleApiResponse(
                response = response,
                successMessage = "电工申请",
                errorMessage = "电工申请失败",
                tag = "UserElectricianRepository",
                context = context
            )) {
                is ApiResult.Success -> {
                    // 用响应数据构造申请结果
                    return try {
                        // Unlike the other two methods, the raw data is passed straight to the
                        // ApplyElectricianResponse constructor without a Gson round-trip.
                        val applyResponse = ApplyElectricianResponse(result.data)
                        Log.d("UserElectricianRepository", "电工申请成功")
                        Log.d("UserElectricianRepository", "响应数据: ${gson.toJson(result.data)}")
                        ApiResult.Success(applyResponse)
                    } catch (e: Exception) {
                        Log.e("UserElectricianRepository", "解析电工申请响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    return ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e("UserElectricianRepository", "电工申请异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取电工申请详情
     */
    suspend fun getElectricianDetail(): ApiResult<ElectricianDetailResponse> {
        return try {
            Log.d("UserElectricianRepository", "开始获取电工申请详情")
            
            val response = userService.getElectricianDetail()
            
            when (val result = handleApiResponse(
                response = response,
                successMessage = "获取电工申请详情",
                errorMessage = "获取电工申请详情失败",
                tag = "UserElectricianRepository",
                context = context
            )) {
                is ApiResult.Success -> {
                    try {
                        // 将data重新序列化后解析为ElectricianDetailResponse
                        val rawData = gson.toJson(result.data)
                        val detailResponse = gson.fromJson(rawData, ElectricianDetailResponse::class.java)
                        Log.d("UserElectricianRepository", "电工申请详情获取成功")
                        Log.d("UserElectricianRepository", "响应数据: ${gson.toJson(detailResponse)}")
                        
                        // A null detail is still returned as Success and is only logged as the
                        // user never having applied, so callers must null-check detail before
                        // reading it.
                        detailResponse.detail?.let { detail ->
                            Log.d("UserElectricianRepository", "电工申请详情:")
                            Log.d("UserElectricianRepository", "- 申请ID: ${detail.id}")
                            Log.d("UserElectricianRepository", "- 性别: ${detail.gender}")
                            Log.d("UserElectricianRepository", "- 作业类别: ${detail.typeMainCode}")
                            Log.d("UserElectricianRepository", "- 操作项目: ${detail.typeChildCode}")
                            Log.d("UserElectricianRepository", "- 状态: ${detail.status}")
                        } ?: run {
                            Log.d("UserElectricianRepository", "电工申请详情为null，用户未申请过")
                        }
                        
                        ApiResult.Success(detailResponse)
                    } catch (e: Exception) {
                        Log.e("UserElectricianRepository", "解析电工申请详情响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e("UserElectricianRepository", "获取电工申请详情异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: UserElectricianRepository? = null

        /** 获取UserElectricianRepository单例 */
        fun getInstance(context: Context): UserElectricianRepository {
            // The second null check inside synchronized stops two threads that both saw null from
            // building two repositories. Only the first caller's context is used. Taking
            // applicationContext keeps the singleton from holding an Activity.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserElectricianRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
