/*
 * Handles identity verification requests: it submits name, ID number and two uploaded image IDs,
 * and fetches the stored verification detail. Both network methods pass the service response
 * through handleApiResponse. They return an ApiResult instead of using callbacks, and turn any
 * thrown exception into ApiResult.Error. Profile lookups are delegated to the
 * UserProfileRepository singleton. One shared instance is obtained through getInstance and keeps
 * only the application context.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.KycImages
import com.coder.electricapp.api.model.SubmitKycRequest
import com.coder.electricapp.api.model.SubmitKycResponse
import com.coder.electricapp.api.model.UserProfileResponse
import com.coder.electricapp.api.service.SecurityService
import com.google.gson.Gson

/**
 * 安全认证仓库类
 * 负责处理 KYC 实名认证相关的 API 请求
 */
class SecurityKycRepository private constructor(private val context: Context) {

    /**
     * The service and the profile repository are created once at construction, and the singleton
     * reuses them for every call.
     */
    private val securityService: SecurityService = ApiClient.getInstance(context)
        .createService(SecurityService::class.java)
    private val userProfileRepository = UserProfileRepository.getInstance(context)
    private val gson: Gson = Gson()

    /**
     * 提交 KYC 实名认证
     */
    suspend fun submitKyc(
        idCardName: String,
        idCardNumber: String,
        idFrontImageId: String,
        idBackImageId: String
    ): ApiResult<SubmitKycResponse> {
        return try {
            val request = SubmitKycRequest(
                id_card_name = idCardName,
                id_card_number = idCardNumber,
                images = KycImages(
                    id_front_image_id = idFrontImageId,
                    id_back_image_id = idBackImageId
                )
            )
            
            Log.d(TAG, "开始提交实名认证")
            // Only the lengths of the name and ID number are logged, never their values, while the
            // image IDs are logged as given.
            Log.d(TAG, "请求参数: 姓名长度=${idCardName.length}, 身份证号长度=${idCardNumber.length}")
            Log.d(TAG, "正面图片ID=$idFrontImageId, 反面图片ID=$idBackImageId")
            
            val response = securityService.submitKyc(request)
            // The body is read as Any because the success branch never uses the returned data.
            val result = handleApiResponse<Any>(
                response = response,
                successMessage = "实名认证提交",
                errorMessage = "实名认证提交失败",
                tag = TAG,
                context = context
            )
            
            when (result) {
                is ApiResult.Success -> {
                    try {
                        // Create response with success status
                        val kycResponse = SubmitKycResponse(
                            success = true,
                            message = "实名认证提交成功"
                        )
                        
                        ApiResult.Success(kycResponse)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析实名认证响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    // The error is rewrapped so that its type parameter matches
                    // ApiResult<SubmitKycResponse>.
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "实名认证提交异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取 KYC 详情
     */
    suspend fun getKycDetail(): ApiResult<Map<String, Any>?> {
        return try {
            Log.d(TAG, "开始获取KYC详情")
            
            val response = securityService.getKycDetail()
            val result = handleApiResponse<Any>(
                response = response,
                successMessage = "获取KYC详情",
                errorMessage = "获取KYC详情失败",
                tag = TAG,
                context = context
            )
            
            when (result) {
                is ApiResult.Success -> {
                    try {
                        // If the payload is missing or is not a Map, the as? cast gives null. The
                        // method then still returns Success(null), not an error.
                        val data = result.data as? Map<String, Any>
                        if (data != null) {
                            Log.d(TAG, "KYC详情获取成功:")
                            Log.d(TAG, "- 原始数据字段: ${data.keys}")
                            
                            // Extract fields for logging
                            val name = data["id_card_name"] as? String ?: ""
                            val idCard = data["id_card_number"] as? String ?: ""
                            val kycId = data["_id"] as? String ?: ""
                            // A status that is absent or not an Int is logged as 0, and a missing
                            // string field is logged as empty.
                            val status = data["status"] as? Int ?: 0
                            
                            Log.d(TAG, "- KYC ID: $kycId")
                            // Only whether the name and ID number are present is logged, not their
                            // contents.
                            Log.d(TAG, "- 姓名: ${if (name.isNotEmpty()) "已填写" else "空"}")
                            Log.d(TAG, "- 身份证号: ${if (idCard.isNotEmpty()) "已填写" else "空"}")
                            Log.d(TAG, "- 状态: $status")
                        } else {
                            Log.d(TAG, "KYC详情数据为null")
                        }
                        
                        // The map is returned unchanged, since the fields extracted above serve
                        // only the log output.
                        ApiResult.Success(data)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析KYC详情数据失败", e)
                        ApiResult.Error("解析KYC详情数据失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取KYC详情异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取用户详情
     */
    suspend fun getUserProfile(): ApiResult<UserProfileResponse> {
        // The result comes straight from UserProfileRepository, with no extra handling here.
        return userProfileRepository.getUserProfile()
    }
    
    companion object {
        private const val TAG = "SecurityKycRepository"
        
        @Volatile
        private var INSTANCE: SecurityKycRepository? = null
        
        fun getInstance(context: Context): SecurityKycRepository {
            // This is double-checked locking: a lock-free read of the volatile field, then a
            // second check inside synchronized. That way concurrent first calls create only one
            // instance.
            return INSTANCE ?: synchronized(this) {
                // The application context is stored rather than the caller's context, so a
                // short-lived component is not held by the singleton.
                INSTANCE ?: SecurityKycRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
