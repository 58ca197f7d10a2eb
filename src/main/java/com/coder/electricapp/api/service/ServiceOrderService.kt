/*
 * Retrofit declarations for service orders: order types, creating an order, user and electrician
 * order lists, order detail, fault goods info, order actions and finish info. Every call is a POST
 * with a JSON request body, even the reads. Each returns the raw Response around ApiResponse with
 * a typed payload, and callers unwrap status and envelope themselves.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.CreateOrderRequest
import com.coder.electricapp.api.model.CreateOrderResponse
import com.coder.electricapp.api.model.ElectricianOrderListRequest
import com.coder.electricapp.api.model.ElectricianOrderListResponse
import com.coder.electricapp.api.model.FaultGoodsInfoRequest
import com.coder.electricapp.api.model.FaultGoodsInfoResponse
import com.coder.electricapp.api.model.FinishInfoRequest
import com.coder.electricapp.api.model.FinishInfoResponse
import com.coder.electricapp.api.model.OrderActionsRequest
import com.coder.electricapp.api.model.OrderActionsResponse
import com.coder.electricapp.api.model.OrderDetailRequest
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.model.OrderListRequest
import com.coder.electricapp.api.model.OrderListResponse
import com.coder.electricapp.api.model.OrderTypesRequest
import com.coder.electricapp.api.model.OrderTypesResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ServiceOrderService {
    
    @POST("service/orderTypes")
    suspend fun getOrderTypes(@Body request: OrderTypesRequest): Response<ApiResponse<OrderTypesResponse>>
    
    @POST("service/order")
    suspend fun createOrder(@Body request: CreateOrderRequest): Response<ApiResponse<CreateOrderResponse>>
    
    /**
     * The user list and the electrician list below use separate paths (orderList and ecOrderList)
     * and separate request and response types.
     */
    @POST("service/orderList")
    suspend fun getOrderList(@Body request: OrderListRequest): Response<ApiResponse<OrderListResponse>>
    
    @POST("service/ecOrderList")
    suspend fun getElectricianOrderList(@Body request: ElectricianOrderListRequest): Response<ApiResponse<ElectricianOrderListResponse>>
    
    @POST("service/orderDetail")
    suspend fun getOrderDetail(@Body request: OrderDetailRequest): Response<ApiResponse<OrderDetailResponse>>
    
    @POST("service/faultGoodsInfo")
    suspend fun getFaultGoodsInfo(@Body request: FaultGoodsInfoRequest): Response<ApiResponse<FaultGoodsInfoResponse>>
    
    /**
     * All calls share one path, so anything that varies between them is carried in
     * OrderActionsRequest.
     */
    @POST("service/orderActions")
    suspend fun orderActions(@Body request: OrderActionsRequest): Response<ApiResponse<OrderActionsResponse>>
    
    @POST("service/finishInfo")
    suspend fun getFinishInfo(@Body request: FinishInfoRequest): Response<ApiResponse<FinishInfoResponse>>
}
