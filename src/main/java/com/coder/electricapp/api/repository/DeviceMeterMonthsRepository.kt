/*
 * Fetches a device's monthly meter readings and hands them to callbacks as a map keyed by date
 * string. getMeterMonths sends a MeterMonthsRequest through DeviceService, passes the response to
 * handleApiResponse, then turns the success payload into Map<String, MeterDayData> with Gson. A
 * null payload or an empty JSON array gives an empty map. Parse failures, API errors and thrown
 * exceptions are reported through onError.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.MeterDayData
import com.coder.electricapp.api.model.MeterMonthsRequest
import com.coder.electricapp.api.service.DeviceService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 设备月度电表数据Repository
 * 负责处理设备月度电表数据相关的API调用和业务逻辑
 */
class DeviceMeterMonthsRepository(private val context: Context) {
    
    /**
     * The service is built once per repository, from the ApiClient instance for this context.
     */
    private val deviceService: DeviceService = ApiClient.getInstance(context)
        .createService(DeviceService::class.java)
    private val gson = Gson()
    
    companion object {
        private const val TAG = "DeviceMeterMonthsRepository"
    }
    
    /**
     * 获取电表月度数据
     * @param range 月份范围
     * @param uniqueId 设备唯一ID
     * @param onSuccess 成功回调，返回日期->电表数据的映射
     * @param onError 错误回调
     */
    suspend fun getMeterMonths(
        range: String,
        uniqueId: String,
        onSuccess: (Map<String, MeterDayData>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d(TAG, "开始获取电表月度数据 - range: $range, uniqueId: $uniqueId")
            
            val request = MeterMonthsRequest(range = range, uniqueId = uniqueId)
            // Any exception from this suspend call, such as a network failure, is caught by the
            // outer handler and passed to onError.
            val response = deviceService.getMeterMonths(request)
            
            Log.d(TAG, "电表月度数据响应: ${response.body()}")
            
            // 使用通用函数处理API响应
            val result = handleApiResponse(
                response = response,
                successMessage = "获取电表月度数据",
                errorMessage = "获取电表月度数据失败",
                tag = TAG,
                context = context
            )
            
            when (result) {
                is ApiResult.Success -> {
                    // 数据为日期到电表数据的Map
                    val anyData = result.data
                    // This block either yields the parsed map or has already called a callback,
                    // and its returns exit getMeterMonths itself.
                    val data = try {
                        if (anyData == null) {
                            Log.w(TAG, "API返回的data字段为null")
                            onSuccess(emptyMap())
                            return
                        }
                        // 先转换为JSON字符串再解析
                        val dataJson = gson.toJson(anyData)
                        Log.d(TAG, "原始数据JSON: $dataJson")
                        
                        // 检查JSON是否是空数组
                        if (dataJson == "[]") {
                            Log.i(TAG, "API返回空数组，没有数据")
                            onSuccess(emptyMap())
                            return
                        }
                        
                        // The anonymous TypeToken subclass keeps the generic key and value types,
                        // so Gson knows to build MeterDayData values.
                        val dataMapType = object : TypeToken<Map<String, MeterDayData>>() {}.type
                        try {
                            // A null result becomes an empty map; a payload that is not a map of
                            // MeterDayData is reported as an error.
                            gson.fromJson<Map<String, MeterDayData>>(dataJson, dataMapType) ?: emptyMap()
                        } catch (parseError: Exception) {
                            // 如果解析为Map失败，交由外层报告错误
                            Log.w(TAG, "尝试解析为Map失败，可能是空数组: ${parseError.message}")
                            // Rethrowing hands the failure to the enclosing catch, which reports
                            // it through onError.
                            throw parseError
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "数据解析失败", e)
                        onError("数据解析失败: ${e.message}")
                        return
                    }
                    
                    try {
                        Log.d(TAG, "解析后的数据条数: ${data.size}")
                        data.forEach { (date, meterData) ->
                            Log.d(TAG, "日期: $date, 用电量: ${meterData.power}")
                        }
                        // If onSuccess throws, the catch below also calls onError, so a caller may
                        // receive both callbacks.
                        onSuccess(data)
                    } catch (e: Exception) {
                        Log.e(TAG, "数据解析失败", e)
                        onError("数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    Log.e(TAG, "API返回错误: ${result.message}")
                    // The message is passed through unchanged from handleApiResponse.
                    onError(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取电表月度数据异常", e)
            // A fixed text is used when the exception has no message.
            onError(e.message ?: "网络请求失败")
        }
    }
}
