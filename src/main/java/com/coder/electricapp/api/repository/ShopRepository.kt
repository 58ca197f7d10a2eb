/*
 * Wraps the shop endpoints for categories, a paged goods list and goods detail. Each method builds
 * any request object, calls ShopService, logs the response body and hands the response to
 * ApiResponse.handleApiResponse. It passes a transform that converts the untyped payload into the
 * target type through a Gson JSON round trip, plus success and error callbacks. The service and
 * one Gson instance are created at construction and shared by all three methods. Exceptions thrown
 * while requesting or handling are logged and reported through onError.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.CategoryItem
import com.coder.electricapp.api.model.GoodsDetail
import com.coder.electricapp.api.model.GoodsItem
import com.coder.electricapp.api.model.GoodsSearchParams
import com.coder.electricapp.api.model.ShopCategoryResponse
import com.coder.electricapp.api.model.ShopGoodsDetailRequest
import com.coder.electricapp.api.model.ShopGoodsDetailResponse
import com.coder.electricapp.api.model.ShopGoodsRequest
import com.coder.electricapp.api.service.ShopService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 商城仓库类
 * 处理所有与商城相关的API调用
 */
class ShopRepository(private val context: Context) {
    
    /**
     * Created eagerly, so ApiClient is reached as soon as a ShopRepository is constructed.
     */
    private val shopService: ShopService =
        ApiClient.getInstance(context).createService(ShopService::class.java)
    
    /**
     * Reused by every transform lambda below, so no parser is created per call.
     */
    private val gson = Gson()
    
    /**
     * 获取商城分类列表
     */
    suspend fun getShopCategories(
        onSuccess: (List<CategoryItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val response = shopService.getShopCategories()
            // The transform below rebuilds the payload as ShopCategoryResponse, and only its
            // category list is forwarded to the caller.
            Log.d("ShopRepository", "获取商城分类响应: ${response.body()}")
            
            // 使用统一的泛型处理方法
            ApiResponse.handleApiResponse<ShopCategoryResponse>(
                response = response,
                onSuccess = { data: ShopCategoryResponse -> 
                    onSuccess(data.category)
                },
                onError = onError,
                transform = { data: Any? ->
                    val jsonString = gson.toJson(data)
                    gson.fromJson(jsonString, ShopCategoryResponse::class.java)
                }
            )
        } catch (e: Exception) {
            Log.e("ShopRepository", "获取商城分类失败", e)
            // If the exception has no message, a fixed network-failure text is used.
            onError(e.message ?: "网络请求失败")
        }
    }
    
    /**
     * 获取商城商品列表
     */
    suspend fun getShopGoods(
        page: Int,
        limit: Int,
        categoryId: Int,
        searchName: String = "",
        onSuccess: (List<GoodsItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // categoryId is sent as category_id and searchName as name; the default passes an empty
            // string as name.
            val request = ShopGoodsRequest(
                page = page,
                limit = limit,
                search = GoodsSearchParams(
                    categoryId = categoryId,
                    name = searchName
                )
            )
            
            // Logs the full request, including page, limit and the nested search parameters.
            Log.d("ShopRepository", "获取商品列表请求: $request")
            val response = shopService.getShopGoods(request)
            // List<GoodsItem> is erased at runtime, so the transform uses a TypeToken to keep the
            // element type. Without it, Gson would produce generic maps instead of GoodsItem
            // objects.
            Log.d("ShopRepository", "获取商品列表响应: ${response.body()}")
            
            // 使用统一的泛型处理方法
            ApiResponse.handleApiResponse<List<GoodsItem>>(
                response = response,
                onSuccess = onSuccess,
                onError = onError,
                transform = { data: Any? ->
                    val jsonString = gson.toJson(data)
                    val type = object : TypeToken<List<GoodsItem>>() {}.type
                    gson.fromJson(jsonString, type)
                }
            )
        } catch (e: Exception) {
            Log.e("ShopRepository", "获取商品列表失败", e)
            // Fallback text applies when the exception has no message.
            onError(e.message ?: "网络请求失败")
        }
    }
    
    /**
     * 获取商品详情
     */
    suspend fun getShopGoodsDetail(
        goodsId: Int,
        onSuccess: (GoodsDetail) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // The goods id is sent as the request's id field.
            val request = ShopGoodsDetailRequest(id = goodsId)
            Log.d("ShopRepository", "获取商品详情请求: $request")
            val response = shopService.getShopGoodsDetail(request)
            // The payload is rebuilt as ShopGoodsDetailResponse, and only its detail object
            // reaches onSuccess.
            Log.d("ShopRepository", "获取商品详情响应: ${response.body()}")
            
            // 使用统一的泛型处理方法
            ApiResponse.handleApiResponse<ShopGoodsDetailResponse>(
                response = response,
                onSuccess = { data: ShopGoodsDetailResponse -> 
                    onSuccess(data.detail)
                },
                onError = onError,
                transform = { data: Any? ->
                    val jsonString = gson.toJson(data)
                    gson.fromJson(jsonString, ShopGoodsDetailResponse::class.java)
                }
            )
        } catch (e: Exception) {
            Log.e("ShopRepository", "获取商品详情失败", e)
            // Same message fallback as the other shop calls.
            onError(e.message ?: "网络请求失败")
        }
    }
}
