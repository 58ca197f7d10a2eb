/*
 * Retrofit endpoints for location: one uploads a position and one reads the electrician location
 * tied to an order. Both are POSTs with JSON bodies and return the raw Response, so callers
 * inspect status and envelope themselves.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.ElectricianLocationResponse
import com.coder.electricapp.api.model.GetLocationByOrderRequest
import com.coder.electricapp.api.model.LocationSyncRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The sync call's data is untyped (Any), while the order lookup returns a typed
 * ElectricianLocationResponse.
 */
interface LocationService {
    /**
     * 上传位置信息
     * 
     * @param request 位置同步请求
     * @return ApiResponse 包含上传结果
     */
    @POST("service/syncLocation")
    suspend fun syncLocation(@Body request: LocationSyncRequest): Response<ApiResponse<Any>>
    
    /**
     * 获取订单关联的电工位置信息
     * 
     * @param request 包含订单信息的请求
     * @return ApiResponse 包含电工位置信息
     */
    @POST("service/getLocationByOrder")
    suspend fun getLocationByOrder(@Body request: GetLocationByOrderRequest): Response<ApiResponse<ElectricianLocationResponse>>
}
