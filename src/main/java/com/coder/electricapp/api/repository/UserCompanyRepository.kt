/*
 * Wraps the company onboarding endpoints of UserService in one shared repository that all callers
 * reach through getInstance. Each suspend method calls the service and passes the raw response to
 * handleApiResponse. On success it builds a typed response, and on failure it forwards only the
 * error message. Exceptions thrown inside a method are caught and returned as ApiResult.Error
 * rather than rethrown. The instance keeps the application context, one service object and one
 * Gson instance, and all three methods share them.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.ApplyCompanyRequest
import com.coder.electricapp.api.model.ApplyCompanyResponse
import com.coder.electricapp.api.model.ChargeTypesResponse
import com.coder.electricapp.api.model.CompanyDetailResponse
import com.coder.electricapp.api.service.UserService
import com.google.gson.Gson

/**
 * 用户企业相关仓库
 */
class UserCompanyRepository private constructor(private val context: Context) {

    /**
     * The manager and service are created once per repository, so every call goes through the same
     * service object.
     */
    private val apiManager = ApiManager.getInstance(context)
    private val userService = apiManager.createService(UserService::class.java)
    /**
     * Gson is used to log request and response JSON, and to convert untyped success data into
     * typed response classes.
     */
    private val gson = Gson()

    companion object {
        private const val TAG = "UserCompanyRepository"

        // Volatile lets a thread that reads INSTANCE outside the lock see an instance that another
        // thread has already stored.
        @Volatile
        private var INSTANCE: UserCompanyRepository? = null

        // Double-checked locking: the unlocked read handles the common case, and the second null
        // check inside synchronized stops two racing threads from each building an instance. Only
        // the application context is kept, so any context passed on later calls is ignored.
        fun getInstance(context: Context): UserCompanyRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserCompanyRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * 企业入驻申请
     */
    suspend fun applyCompany(
        name: String,
        code: String,
        legalName: String,
        buildDate: String,
        province: String,
        city: String,
        area: String,
        address: String,
        chargeName: String,
        chargePhone: String,
        chargeType: Int,
        image: String
    ): ApiResult<ApplyCompanyResponse> {
        // The outer catch covers request building, logging and the network call. It falls back to
        // a generic message when the exception has none.
        return try {
            val request = ApplyCompanyRequest(
                name = name,
                code = code,
                legalName = legalName,
                buildDate = buildDate,
                province = province,
                city = city,
                area = area,
                address = address,
                chargeName = chargeName,
                chargePhone = chargePhone,
                chargeType = chargeType,
                image = image
            )

            Log.d(TAG, "开始申请企业入驻")
            Log.d(TAG, "请求参数: ${gson.toJson(request)}")

            // The unnamed third argument is passed by position and gives the failure text that is
            // paired with successMessage.
            val result = handleApiResponse(
                response = userService.applyCompany(request),
                successMessage = "企业入驻申请",
                "企业入驻申请失败",
                tag = TAG,
                context = context
            )

            when (result) {
                is ApiResult.Success -> {
                    try {
                        // Here result.data is wrapped as-is, while the other two methods convert
                        // it through JSON.
                        val response = ApplyCompanyResponse(data = result.data)
                        Log.d(TAG, "企业入驻申请成功")
                        Log.d(TAG, "响应数据: ${gson.toJson(result.data)}")
                        ApiResult.Success(response)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析企业入驻申请响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    // A new Error is built from the message alone, so the value fits this method's
                    // return type.
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "企业入驻申请异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取职务类型列表
     */
    suspend fun getChargeTypes(): ApiResult<ChargeTypesResponse> {
        return try {
            Log.d(TAG, "开始获取职务类型列表")

            val result = handleApiResponse(
                response = userService.getChargeTypes(),
                successMessage = "获取职务类型列表",
                "获取职务类型列表失败",
                tag = TAG,
                context = context
            )

            when (result) {
                is ApiResult.Success -> {
                    try {
                        // Data is turned into JSON and parsed back into the target class. If data
                        // is null, toJson yields "null" and fromJson returns null. The items
                        // access then throws, and the inner catch reports that as a parse failure.
                        val responseJson = gson.toJson(result.data)
                        val chargeTypesResponse = gson.fromJson(responseJson, ChargeTypesResponse::class.java)

                        Log.d(TAG, "职务类型列表获取成功:")
                        chargeTypesResponse.items.forEach { chargeType ->
                            Log.d(TAG, "- ID: ${chargeType.id}, 名称: ${chargeType.name}")
                        }

                        ApiResult.Success(chargeTypesResponse)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析职务类型列表响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取职务类型列表异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取企业入驻详情
     */
    suspend fun getCompanyDetail(): ApiResult<CompanyDetailResponse> {
        return try {
            Log.d(TAG, "开始获取企业入驻详情")

            val result = handleApiResponse(
                response = userService.getCompanyDetail(),
                successMessage = "获取企业入驻详情",
                "获取企业入驻详情失败",
                tag = TAG,
                context = context
            )

            when (result) {
                is ApiResult.Success -> {
                    try {
                        val responseJson = gson.toJson(result.data)
                        val companyDetailResponse = gson.fromJson(responseJson, CompanyDetailResponse::class.java)

                        // A null detail is still returned as Success, so callers must check detail
                        // themselves rather than expect an Error.
                        if (companyDetailResponse.detail != null) {
                            Log.d(TAG, "企业入驻详情获取成功:")
                            Log.d(TAG, "- 企业ID: ${companyDetailResponse.detail.id}")
                            Log.d(TAG, "- 企业名称: ${companyDetailResponse.detail.name}")
                            Log.d(TAG, "- 状态: ${companyDetailResponse.detail.status}")
                        } else {
                            Log.d(TAG, "企业入驻详情获取成功，但detail为null，表示用户未申请过企业入驻")
                        }

                        ApiResult.Success(companyDetailResponse)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析企业入驻详情响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    // The error is forwarded in the same way as in the other methods, keeping only
                    // its message.
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取企业入驻详情异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
