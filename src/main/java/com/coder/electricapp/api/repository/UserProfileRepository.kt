/*
 * Fetches the signed-in user's profile through a UserService built by ApiManager, then checks the
 * reply with handleApiResponse. On success it re-reads the data as UserProfileResponse with Gson
 * and saves a UserInfo built from it through the token manager before returning it. One instance
 * is shared for the whole process and is created lazily from the application context. Failures in
 * the call, the response handling or the parsing all come back as ApiResult.Error, but coroutine
 * cancellation is rethrown.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.UserInfo
import com.coder.electricapp.api.model.UserProfileResponse
import com.coder.electricapp.api.service.UserService
import com.google.gson.Gson
import kotlin.coroutines.cancellation.CancellationException

/**
 * 用户资料仓库类
 * 负责获取和管理用户基本资料信息
 */
class UserProfileRepository private constructor(private val context: Context) {

    companion object {
        private const val TAG = "UserProfileRepository"
        
        // 静态实例变量
        @Volatile
        private var instance: UserProfileRepository? = null
        
        // 获取单例实例
        fun getInstance(context: Context): UserProfileRepository {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from both building one.
            // Only the applicationContext is kept, so the singleton never holds an Activity.
            return instance ?: synchronized(this) {
                instance ?: UserProfileRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * The service, token manager and Gson are created once when the repository is built and are
     * reused by every call.
     */
    private val apiManager = ApiManager.getInstance(context)
    private val userService = apiManager.createService(UserService::class.java)
    private val tokenManager = apiManager.getTokenManager()
    private val gson = Gson()

    /**
     * 获取用户资料
     * @return ApiResult 封装的结果
     */
    suspend fun getUserProfile(): ApiResult<UserProfileResponse> {
        return try {
            Log.d(TAG, "开始获取用户资料")
            val response = userService.getUserProfile()
            
            val result = response.handleApiResponse(
                successMessage = "获取用户资料",
                errorMessage = "获取用户资料失败",
                tag = TAG,
                context = context
            )
            
            // Only the message of an Error result is carried over into the new Error.
            when (result) {
                is ApiResult.Success -> {
                    try {
                        // 通过 JSON 转换为 UserProfileResponse
                        val jsonString = gson.toJson(result.data)
                        // Whatever object result.data holds is written to a JSON string and read
                        // back as UserProfileResponse. A shape mismatch throws here and ends in
                        // the inner catch, not the outer one.
                        val userProfileData = gson.fromJson(jsonString, UserProfileResponse::class.java)
                        
                        // 更新本地用户信息缓存
                        val updatedUserInfo = UserInfo(
                            userProfileData.uid,
                            userProfileData.internationalNumber,
                            "CN",
                            "zh_CN",
                            0,
                            0,
                            "",
                            userProfileData.referralCode,
                            0,
                            "",
                            1,
                            "",
                            userProfileData.registerTime,
                            0
                        )
                        // The cached UserInfo takes only uid, internationalNumber, referralCode
                        // and registerTime from the response. Every other argument above is a
                        // fixed constant, so nickname and the status fields logged below are not
                        // stored.
                        tokenManager.saveUserInfo(updatedUserInfo)
                        Log.d(TAG, "用户资料已更新到本地缓存:")
                        Log.d(TAG, "- 用户ID: ${userProfileData.uid}")
                        Log.d(TAG, "- 手机号: ${userProfileData.internationalNumber}")
                        Log.d(TAG, "- 昵称: ${userProfileData.nickname}")
                        Log.d(TAG, "- 推荐码: ${userProfileData.referralCode}")
                        Log.d(TAG, "- KYC状态: ${userProfileData.kycStatus}")
                        Log.d(TAG, "- 企业申请状态: ${userProfileData.companyApplyStatus}")
                        Log.d(TAG, "- 电工申请状态: ${userProfileData.ecApplyStatus}")
                        // The parsed typed object is returned, not the raw result.data.
                        ApiResult.Success(userProfileData)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析用户资料响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> ApiResult.Error(result.message)
            }
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so this catch must come before the generic
            // one. Otherwise a cancelled coroutine would be turned into an ApiResult.Error.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "获取用户资料异常", e)
            // A fixed fallback text is used when the exception has no message.
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
