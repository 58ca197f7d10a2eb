/*
 * Reports the electrician's position and fetches an electrician's live position for an order
 * through LocationService. Each method builds a request, awaits the suspending service call and
 * passes the response through handleApiResponse. It reports the outcome through the onSuccess or
 * onError callbacks rather than a return value. Any thrown exception is logged and also sent to
 * onError, so the caller gets exactly one callback per call.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.ElectricianLocationResponse
import com.coder.electricapp.api.model.GetLocationByOrderRequest
import com.coder.electricapp.api.model.LocationSyncRequest
import com.coder.electricapp.api.service.LocationService
import com.google.gson.Gson

/**
 * 位置仓储类
 * 负责处理电工位置相关的网络请求
 */
class LocationRepository(private val context: Context) {

    /**
     * The service is created from ApiClient on first use, and every later call reuses that same
     * instance.
     */
    private val service by lazy {
        ApiClient.getInstance(context).createService(LocationService::class.java)
    }

    /**
     * 电工上报当前位置
     * @param lat 纬度
     * @param lng 经度
     */
    suspend fun syncLocation(
        lat: Double,
        lng: Double,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val request = LocationSyncRequest(lat = lat, lng = lng)
            val response = service.syncLocation(request)
            
            // handleApiResponse turns the raw response into an ApiResult, using these messages and
            // this tag for its logging.
            val result = handleApiResponse(
                response = response,
                successMessage = "上报电工位置",
                errorMessage = "上报位置失败",
                tag = "LocationRepository",
                context = context
            )
            
            when (result) {
                is ApiResult.Success -> {
                    onSuccess()
                }
                is ApiResult.Error -> {
                    onError(result.message)
                }
            }
            
        } catch (e: Exception) {
            Log.e("LocationRepository", "上报位置异常", e)
            // If the exception carries no message, a fixed fallback text is sent instead.
            onError(e.message ?: "网络请求失败")
        }
    }
    
    /**
     * 根据订单ID获取电工实时位置
     * @param orderId 订单ID
     */
    suspend fun getLocationByOrder(
        orderId: Int,
        onSuccess: (ElectricianLocationResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val request = GetLocationByOrderRequest(orderId)
            val response = service.getLocationByOrder(request)
            
            val result = handleApiResponse(
                response = response,
                successMessage = "获取电工实时位置",
                errorMessage = "获取电工位置失败",
                tag = "LocationRepository",
                context = context
            )
            
            when (result) {
                is ApiResult.Success -> {
                    val gson = Gson()
                    // The payload has no fixed type here, so it is serialised to JSON and parsed
                    // back into ElectricianLocationResponse. For example, a map of fields becomes
                    // the model object. If the data is null, Gson produces "null" and parses it
                    // back to null.
                    val jsonData = gson.toJson(result.data)
                    val locationResponse = gson.fromJson(jsonData, ElectricianLocationResponse::class.java)
                    // A null parse result is replaced by a default-constructed response, so
                    // onSuccess never receives null.
                    onSuccess(locationResponse ?: ElectricianLocationResponse())
                }
                is ApiResult.Error -> {
                    onError(result.message)
                }
            }
            
        } catch (e: Exception) {
            Log.e("LocationRepository", "获取电工位置异常", e)
            onError(e.message ?: "网络请求失败")
        }
    }
}
