/*
 * KYC endpoints: a GET for the current details and a POST that submits a SubmitKycRequest. Both
 * return untyped (Any) data inside ApiResponse.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.SubmitKycRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SecurityService {
    @GET("security/kyc")
    suspend fun getKycDetail(): Response<ApiResponse<Any>>
    
    @POST("security/submitKyc")
    suspend fun submitKyc(@Body request: SubmitKycRequest): Response<ApiResponse<Any>>
}
