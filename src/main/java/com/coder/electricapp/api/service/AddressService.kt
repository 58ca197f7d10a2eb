/*
 * Declares the address endpoints as Retrofit suspend functions. Each returns the raw Response
 * around the shared ApiResponse envelope, so checking HTTP status and envelope fields is left to
 * the caller.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.AddressAddRequest
import com.coder.electricapp.api.model.AddressAddResponse
import com.coder.electricapp.api.model.AddressDataRequest
import com.coder.electricapp.api.model.AddressDataResponse
import com.coder.electricapp.api.model.AddressDeleteRequest
import com.coder.electricapp.api.model.AddressDeleteResponse
import com.coder.electricapp.api.model.AddressDetailRequest
import com.coder.electricapp.api.model.AddressDetailResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

// 地址相关接口
interface AddressService {
    @POST("address/data")
    suspend fun getAddressData(@Body request: AddressDataRequest): Response<ApiResponse<AddressDataResponse>>
    
    /**
     * The only GET here and the only call with no body. Its payload is untyped (Any), so callers
     * must convert it themselves.
     */
    @GET("address/default")
    suspend fun getDefaultAddress(): Response<ApiResponse<Any>>
    
    @POST("address/add")
    suspend fun addAddress(@Body request: AddressAddRequest): Response<ApiResponse<AddressAddResponse>>
    
    @POST("address/detail")
    suspend fun getAddressDetail(@Body request: AddressDetailRequest): Response<ApiResponse<AddressDetailResponse>>
    
    /**
     * Deletion is sent as a POST with a request body, not as an HTTP DELETE.
     */
    @POST("address/del")
    suspend fun deleteAddress(@Body request: AddressDeleteRequest): Response<ApiResponse<AddressDeleteResponse>>
}
