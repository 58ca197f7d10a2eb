/*
 * Provides one shared instance that fetches meter fee data and returns it as an ApiResult instead
 * of through callbacks. getMeterFee awaits the service call and lets the shared handleApiResponse
 * helper sort the HTTP response into Success or Error. A Success payload is then re-parsed through
 * Gson into MeterFeeResponse. Parse failures, helper errors and thrown exceptions all come back as
 * ApiResult.Error, so callers branch on the result.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.MeterFeeResponse
import com.coder.electricapp.api.service.DeviceService
import com.google.gson.Gson

/**
 * 设备电表费用数据仓库
 * 管理电表费用信息的获取
 */
class DeviceMeterFeeRepository private constructor(context: Context) {
    
    /**
     * Kept because handleApiResponse takes the context as a named argument.
     */
    private val context = context
    private val deviceService: DeviceService = ApiClient.getInstance(context).createService(DeviceService::class.java)
    
    private val gson = Gson()
    
    companion object {
        private const val TAG = "DeviceMeterFeeRepository"
        
        // Volatile makes an instance assigned inside the lock visible to threads that read it
        // without locking.
        @Volatile
        private var INSTANCE: DeviceMeterFeeRepository? = null
        
        fun getInstance(context: Context): DeviceMeterFeeRepository {
            return INSTANCE ?: synchronized(this) {
                // The second null check stops two threads that both saw null from each building an
                // instance. The application context keeps the singleton from holding an Activity
                // alive.
                INSTANCE ?: DeviceMeterFeeRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 获取电表费用数据
     */
    suspend fun getMeterFee(): ApiResult<com.coder.electricapp.api.model.MeterFeeResponse> {
        try {
            Log.d(TAG, "开始获取电表费用数据")
            
            val response = deviceService.getMeterFee()
            
            val apiResult = handleApiResponse(
                response,
                "获取电表费用数据",
                "获取电表费用数据失败",
                TAG,
                context = context
            )
            
            return when (apiResult) {
                is ApiResult.Success -> {
                    try {
                        // Serializing whatever the helper returned and parsing it again maps its
                        // fields by JSON name onto MeterFeeResponse.
                        val jsonString = gson.toJson(apiResult.data)
                        val responseData = gson.fromJson(jsonString, com.coder.electricapp.api.model.MeterFeeResponse::class.java)
                        
                        Log.d(TAG, "电表费用数据获取成功")
                        Log.d(TAG, "响应数据: $jsonString")
                        
                        ApiResult.Success(responseData)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析电表费用数据响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    // The helper's message is passed through unchanged.
                    ApiResult.Error(apiResult.message)
                }
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "获取电表费用数据异常", e)
            // Used when the exception carries no message.
            return ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
