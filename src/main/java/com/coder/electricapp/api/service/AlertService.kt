/*
 * Retrofit calls for alerts: a POST that sends an AlertDataRequest body and a parameterless GET
 * for the fault list. Both return the raw Response around ApiResponse.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.AlertDataRequest
import com.coder.electricapp.api.model.AlertDataResponse
import com.coder.electricapp.api.model.AlertFaultsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

// 告警相关接口
interface AlertService {
    @POST("alert/data")
    suspend fun getAlertData(@Body request: AlertDataRequest): Response<ApiResponse<AlertDataResponse>>
    
    @GET("alert/faults")
    suspend fun getAlertFaults(): Response<ApiResponse<AlertFaultsResponse>>
}
