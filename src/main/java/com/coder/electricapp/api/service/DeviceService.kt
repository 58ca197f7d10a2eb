/*
 * Retrofit declarations for device lights, meter readings and fees, and line detection. Each call
 * suspends and returns the Retrofit Response around ApiResponse, so HTTP status and envelope
 * handling fall to the caller. Calls with parameters send them as a JSON body by POST, and calls
 * without parameters are GETs.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.DeviceLightControlRequest
import com.coder.electricapp.api.model.DeviceLightControlResponse
import com.coder.electricapp.api.model.DeviceLightsRequest
import com.coder.electricapp.api.model.LineDetectionAllResponse
import com.coder.electricapp.api.model.LineDetectionRequest
import com.coder.electricapp.api.model.LineDetectionResponse
import com.coder.electricapp.api.model.MeterDataResponse
import com.coder.electricapp.api.model.MeterDetailRequest
import com.coder.electricapp.api.model.MeterDetailResponse
import com.coder.electricapp.api.model.MeterFeeResponse
import com.coder.electricapp.api.model.MeterMonthsRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

// 设备相关接口
interface DeviceService {
    /**
     * Returns untyped data (Any), while the control call below has a typed response.
     */
    @POST("devices/lights")
    suspend fun getDeviceLights(@Body request: DeviceLightsRequest): Response<ApiResponse<Any>>
    
    /**
     * This path sits under gateway/ rather than devices/ like the other endpoints here.
     */
    @POST("gateway/devices/light/control")
    suspend fun controlDeviceLight(@Body request: DeviceLightControlRequest): Response<ApiResponse<DeviceLightControlResponse>>
    
    @POST("devices/meter_detail")
    suspend fun getMeterDetail(@Body request: MeterDetailRequest): Response<ApiResponse<MeterDetailResponse>>
    
    /**
     * Monthly meter data is untyped (Any), so callers must convert it.
     */
    @POST("devices/meter_months")
    suspend fun getMeterMonths(@Body request: MeterMonthsRequest): Response<ApiResponse<Any>>
    
    @GET("devices/meter_fee")
    suspend fun getMeterFee(): Response<ApiResponse<MeterFeeResponse>>
    
    @GET("devices/meter")
    suspend fun getMeterData(): Response<ApiResponse<MeterDataResponse>>
    
    @GET("devices/line_detection_all")
    suspend fun getLineDetectionAll(): Response<ApiResponse<LineDetectionAllResponse>>
    
    /**
     * Unlike getLineDetectionAll above, this takes a LineDetectionRequest body.
     */
    @POST("devices/line_detection")
    suspend fun getLineDetection(@Body request: LineDetectionRequest): Response<ApiResponse<LineDetectionResponse>>
}
