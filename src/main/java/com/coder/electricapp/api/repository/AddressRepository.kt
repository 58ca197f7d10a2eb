/*
 * Wraps the address endpoints of AddressService in suspend calls that return an ApiResult instead
 * of throwing. Each method builds its request model, logs it as JSON, calls the service and passes
 * the response through handleApiResponse with an action label, failure text, the tag and the
 * context. On success the untyped payload is either round-tripped through Gson into a typed model
 * or, for add and delete, replaced by a fixed message; an Error is rewrapped with the same
 * message. Any thrown exception, including a parse failure, ends as ApiResult.Error. One shared
 * instance, holding the application context, comes from getInstance.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.AddressAddRequest
import com.coder.electricapp.api.model.AddressAddResponse
import com.coder.electricapp.api.model.AddressDataRequest
import com.coder.electricapp.api.model.AddressDataResponse
import com.coder.electricapp.api.model.AddressDeleteRequest
import com.coder.electricapp.api.model.AddressDeleteResponse
import com.coder.electricapp.api.model.AddressDetailRequest
import com.coder.electricapp.api.model.AddressDetailResponse
import com.coder.electricapp.api.model.AddressSearchParams
import com.coder.electricapp.api.model.DefaultAddressResponse
import com.coder.electricapp.api.service.AddressService
import com.google.gson.Gson

/**
 * 地址仓库类
 * 负责处理地址相关的API请求
 */
class AddressRepository private constructor(private val context: Context) {
    
    /**
     * Built once per repository at construction and reused by every call, so the singleton also
     * shares one ApiManager and one AddressService proxy.
     */
    private val apiManager = ApiManager.getInstance(context)
    private val addressService = apiManager.createService(AddressService::class.java)
    private val gson = Gson()
    
    companion object {
        private const val TAG = "AddressRepository"
        
        @Volatile
        private var INSTANCE: AddressRepository? = null
        
        // Double-checked locking: the volatile read skips the lock once INSTANCE is set, and the
        // second check inside synchronized stops two threads that both saw null from building two
        // repositories.
        fun getInstance(context: Context): AddressRepository {
            return INSTANCE ?: synchronized(this) {
                // Only the application context is kept, so a singleton living for the whole
                // process does not hold on to an Activity passed in by a caller.
                INSTANCE ?: AddressRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 获取地址数据
     * @param page 页码
     * @param limit 每页数量
     * @param lastId 搜索参数
     */
    suspend fun getAddressData(
        page: Int,
        limit: Int,
        lastId: Int
    ): ApiResult<AddressDataResponse> {
        try {
            // lastId travels nested in the search params, not at top level; for example, page 1,
            // limit 10, lastId 0 gives AddressDataRequest(1, 10, AddressSearchParams(0)).
            val params = AddressSearchParams(lastId)
            val addressRequest = AddressDataRequest(page, limit, params)
            
            Log.d(TAG, "获取地址数据请求: ${gson.toJson(addressRequest)}")
            
            val response = addressService.getAddressData(addressRequest)
            
            return when (val apiResult = response.handleApiResponse("获取地址数据", "获取地址数据失败", TAG, 
                context = context)) {
                is ApiResult.Success -> {
                    try {
                        // apiResult.data has no fixed type here, so it is turned back into JSON
                        // and parsed again as AddressDataResponse to get a typed model.
                        val addressResponse = gson.fromJson(
                            gson.toJson(apiResult.data),
                            AddressDataResponse::class.java
                        )
                        // If the JSON has no data list, Gson can leave this field null, and
                        // reading size then throws; the catch below reports that as a parse error.
                        Log.d(TAG, "地址数据获取成功，共 ${addressResponse.data.size} 条数据")
                        ApiResult.Success(addressResponse)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析地址数据响应失败", e)
                        // Parse failures get their own prefixed message, so callers can tell them
                        // apart from request failures reported by handleApiResponse.
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> ApiResult.Error(apiResult.message)
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取地址数据异常", e)
            // Catches exceptions from the service call itself and falls back to fixed text when
            // the exception carries no message.
            return ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
    
    /**
     * 添加/编辑地址
     * @param request 地址添加/编辑请求
     */
    suspend fun addAddress(request: AddressAddRequest): ApiResult<AddressAddResponse> {
        try {
            Log.d(TAG, "添加/编辑地址请求: ${gson.toJson(request)}")
            
            val response = addressService.addAddress(request)
            
            return when (val apiResult = response.handleApiResponse("添加/编辑地址", "添加/编辑地址失败", TAG, 
                context = context)) {
                is ApiResult.Success -> {
                    Log.d(TAG, "地址添加/编辑成功")
                    // The server payload is not passed on; every success yields the same fixed
                    // message, whether the request added or edited.
                    ApiResult.Success(AddressAddResponse(message = "操作成功"))
                }
                is ApiResult.Error -> ApiResult.Error(apiResult.message)
            }
        } catch (e: Exception) {
            Log.e(TAG, "添加/编辑地址异常", e)
            return ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
    
    /**
     * 获取地址详情
     * @param addressId 地址ID
     */
    suspend fun getAddressDetail(addressId: Int): ApiResult<AddressDetailResponse> {
        try {
            val request = AddressDetailRequest(addressId)
            
            Log.d(TAG, "获取地址详情请求: ${gson.toJson(request)}")
            
            val response = addressService.getAddressDetail(request)
            
            return when (val apiResult = response.handleApiResponse("获取地址详情", "获取地址详情失败", TAG, 
                context = context)) {
                is ApiResult.Success -> {
                    try {
                        // Same JSON round trip as in getAddressData, here into the detail model.
                        val detailResponse = gson.fromJson(
                            gson.toJson(apiResult.data),
                            AddressDetailResponse::class.java
                        )
                        Log.d(TAG, "地址详情获取成功: ${detailResponse.name}")
                        ApiResult.Success(detailResponse)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析地址详情响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> ApiResult.Error(apiResult.message)
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取地址详情异常", e)
            return ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
    
    /**
     * 删除地址
     * @param addressId 地址ID
     */
    suspend fun deleteAddress(addressId: Int): ApiResult<AddressDeleteResponse> {
        try {
            val request = AddressDeleteRequest(addressId)
            
            Log.d(TAG, "删除地址请求: ${gson.toJson(request)}")
            
            val response = addressService.deleteAddress(request)
            
            return when (val apiResult = response.handleApiResponse("删除地址", "删除地址失败", TAG, 
                context = context)) {
                is ApiResult.Success -> {
                    Log.d(TAG, "地址删除成功")
                    // As with add, the response data is dropped and a fixed success message is
                    // returned.
                    ApiResult.Success(AddressDeleteResponse(message = "删除成功"))
                }
                is ApiResult.Error -> ApiResult.Error(apiResult.message)
            }
        } catch (e: Exception) {
            Log.e(TAG, "删除地址异常", e)
            return ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取默认地址
     */
    suspend fun getDefaultAddress(): ApiResult<DefaultAddressResponse?> {
        try {
            Log.d(TAG, "获取默认地址请求")

            val response = addressService.getDefaultAddress()

            // Unlike the other calls, "no default" is a normal outcome, so the result type is
            // nullable and null means success without an address.
            return when (val apiResult = response.handleApiResponse("获取默认地址", "获取默认地址失败", TAG,
                context = context)) {
                is ApiResult.Success -> {
                    try {
                        // 检查是否有数据
                        val data = apiResult.data
                        // A default address comes back as a JSON object, which arrives here as a
                        // Map; no default comes back as an empty array, which arrives as a List.
                        if (data is Map<*, *>) {
                            // 有数据，解析为DefaultAddressResponse
                            val defaultAddressResponse = gson.fromJson(
                                gson.toJson(data),
                                DefaultAddressResponse::class.java
                            )
                            Log.d(TAG, "获取到默认地址: ${defaultAddressResponse.name}")
                            ApiResult.Success(defaultAddressResponse)
                        } else if (data is List<*>) {
                            // 空数组，表示没有默认地址
                            if (data.isEmpty()) {
                                Log.d(TAG, "没有默认地址")
                                ApiResult.Success(null)
                            } else {
                                // A non-empty array is not parsed; it is still treated as "no
                                // default", only logged as a warning.
                                Log.w(TAG, "意外的数组数据: $data")
                                ApiResult.Success(null)
                            }
                        } else {
                            // Any other shape, including null data, also yields success with null,
                            // so callers never see an error for an unexpected payload type.
                            Log.w(TAG, "意外的数据类型: ${data?.javaClass}")
                            ApiResult.Success(null)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "解析默认地址响应失败", e)
                        // Reached when the Map cannot be converted to DefaultAddressResponse, so
                        // malformed object data is an error while unexpected non-object data is
                        // not.
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> ApiResult.Error(apiResult.message)
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取默认地址异常", e)
            return ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
