/*
 * Shop endpoints for categories, goods listings and goods detail. All three return untyped (Any)
 * data, so callers must map the payload. The listing and detail calls send request bodies by POST.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.ShopGoodsDetailRequest
import com.coder.electricapp.api.model.ShopGoodsRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

// 商城相关接口
interface ShopService {
    @GET("shop/category")
    suspend fun getShopCategories(): Response<ApiResponse<Any>>
    
    @POST("shop/goods")
    suspend fun getShopGoods(@Body request: ShopGoodsRequest): Response<ApiResponse<Any>>
    
    @POST("shop/goodsDetail")
    suspend fun getShopGoodsDetail(@Body request: ShopGoodsDetailRequest): Response<ApiResponse<Any>>
}
