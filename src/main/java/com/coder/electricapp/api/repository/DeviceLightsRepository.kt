/*
 * Wraps the device service's light-list and light-control calls in callback-style suspend
 * functions. Each one builds a request model, awaits the service call and logs the request and
 * body. It then hands status handling to ApiResponse.handleApiResponse, with a converter that
 * turns the payload into the typed response class through Gson. Results reach the caller only
 * through onSuccess or onError, and no exception escapes either function.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.DeviceLightControlRequest
import com.coder.electricapp.api.model.DeviceLightControlResponse
import com.coder.electricapp.api.model.DeviceLightItem
import com.coder.electricapp.api.model.DeviceLightsRequest
import com.coder.electricapp.api.model.DeviceLightsResponse
import com.coder.electricapp.api.model.DeviceLightsSearch
import com.coder.electricapp.api.service.DeviceService
import com.google.gson.Gson
import retrofit2.Response

/**
 * 灯控设备仓库类
 * 负责处理灯控设备列表查询及控制相关的数据操作
 */
class DeviceLightsRepository(private val context: Context) {

    /**
     * Built once per repository instance from the shared ApiClient, which receives the context
     * given to the constructor.
     */
    private val deviceService: DeviceService = ApiClient.getInstance(context).createService(DeviceService::class.java)
    private val gson = Gson()

    /**
     * 获取灯控设备列表
     * @param page 页码
     * @param limit 每页数量
     * @param lastId 最后一个设备ID
     * @param onSuccess 成功回调，返回设备列表
     * @param onError 错误回调
     */
    suspend fun getDeviceLights(
        page: Int,
        limit: Int,
        lastId: Int,
        onSuccess: (List<DeviceLightItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val request = DeviceLightsRequest(
                page,
                limit,
                DeviceLightsSearch(lastId)
            )

            Log.d("DeviceLightsRepository", "获取灯控设备列表请求: $request")

            val response = deviceService.getDeviceLights(request)
            // Retrofit's body() is null for unsuccessful HTTP responses, so this log shows null in
            // that case.
            Log.d("DeviceLightsRepository", "获取灯控设备列表响应: ${response.body()}")

            // The converter writes the generic payload back to JSON and parses it as
            // DeviceLightsResponse, matching fields by JSON name, so only its items list reaches
            // onSuccess.
            ApiResponse.handleApiResponse(
                response,
                { responseData: DeviceLightsResponse ->
                    onSuccess(responseData.items)
                },
                onError,
                { data -> gson.fromJson(gson.toJson(data), DeviceLightsResponse::class.java) }
            )
        } catch (e: Exception) {
            Log.e("DeviceLightsRepository", "获取灯控设备列表失败", e)
            // The success callback runs inside this try, so an exception thrown by onSuccess also
            // lands here and triggers onError. A null exception message falls back to the generic
            // network text.
            onError(e.message ?: "网络请求失败")
        }
    }

    /**
     * 控制灯控设备
     * @param uniqueId 设备唯一ID
     * @param action 功能类型
     * @param value 控制值
     * @param onSuccess 成功回调，返回操作结果消息
     * @param onError 错误回调
     */
    suspend fun controlDeviceLight(
        uniqueId: String?,
        action: String?,
        value: String?,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val request = DeviceLightControlRequest(
                uniqueId,
                action,
                value
            )

            Log.d("DeviceLightsRepository", "控制灯控设备请求: $request")

            val response = deviceService.controlDeviceLight(request)
            Log.d("DeviceLightsRepository", "控制灯控设备响应: ${response.body()}")

            // The cast lets the control response reuse the ApiResponse<Any> handler signature.
            // Because of generic erasure, nothing is checked at runtime at this point.
            @Suppress("UNCHECKED_CAST")
            ApiResponse.handleApiResponse(
                response as Response<ApiResponse<Any>>,
                { controlResponse: DeviceLightControlResponse ->
                    val message = when (action) {
                        "SWITCH" -> if (value == "on") "开灯成功" else "关灯成功"
                        "LIGHT" -> "亮度调节成功"
                        else -> "控制成功"
                    }
                    // The message depends only on the caller's arguments. Action "SWITCH" with
                    // value "on" gives 开灯成功, and any other value, null included, gives 关灯成功.
                    // "LIGHT" ignores value. Any other or null action gives 控制成功.
                    onSuccess(message)
                },
                onError,
                { data -> gson.fromJson(gson.toJson(data), DeviceLightControlResponse::class.java) }
            )
        } catch (e: Exception) {
            Log.e("DeviceLightsRepository", "控制灯控设备失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }
}
