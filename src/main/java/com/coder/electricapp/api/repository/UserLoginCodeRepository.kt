/*
 * Wraps the verification-code and quick-login calls of UserService in a single shared repository
 * that reports results as ApiResult. Both methods build a request model, await the suspend service
 * call and pass the response to the shared handleApiResponse; an Exception thrown along the way
 * becomes ApiResult.Error carrying its message. quickLogin also gives handleApiResponse an
 * onSuccess callback that re-parses the payload as QuickLoginResponse and stores its token and
 * user through the TokenManager taken from ApiManager; a failure inside that callback replaces the
 * returned result with an Error.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.QuickLoginRequest
import com.coder.electricapp.api.model.QuickLoginResponse
import com.coder.electricapp.api.model.SendVerificationCodeRequest
import com.coder.electricapp.api.service.UserService
import com.google.gson.Gson

/**
 * 用户登录验证码仓库
 * 处理验证码和登录相关的网络请求
 */
class UserLoginCodeRepository private constructor(private val context: Context) {

    /**
     * The private constructor is only called from getInstance with applicationContext, so
     * ApiManager and the services built from it never receive an Activity context.
     */
    private val apiManager = ApiManager.getInstance(context)
    private val userService = apiManager.createService(UserService::class.java)
    private val tokenManager = apiManager.getTokenManager()
    private val gson = Gson()

    companion object {
        // Volatile makes the instance written inside the lock visible to the unlocked first read
        // in getInstance on other threads.
        @Volatile
        private var instance: UserLoginCodeRepository? = null

        fun getInstance(context: Context): UserLoginCodeRepository {
            // Double-checked locking: the outer read skips the lock once the instance exists, and
            // the recheck inside synchronized stops two threads that both saw null from building
            // two repositories. Context arguments of later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: UserLoginCodeRepository(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * 发送验证码
     * @param phoneNumber 手机号码
     * @return ApiResult<Any?> 返回泛型Any，允许成功时无数据
     */
    suspend fun sendVerificationCode(phoneNumber: String): ApiResult<Any?> {
        return try {
            val request = SendVerificationCodeRequest(
                phoneNumber = phoneNumber
            )

            val response = userService.sendQuickLoginCode(request)

            // 使用统一处理函数
            handleApiResponse(
                response = response,
                successMessage = "发送验证码",
                errorMessage = "发送验证码失败",
                tag = "UserLoginCodeRepository",
                context = context
            )
        } catch (e: Exception) {
            Log.e("UserLoginCodeRepository", "发送验证码异常", e)
            // An exception whose message is null falls back to the generic network-failure text.
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 快速登录
     * @param phoneNumber 手机号码
     * @param code 验证码
     * @return ApiResult<Any?> 返回泛型Any，允许成功时无数据
     */
    suspend fun quickLogin(phoneNumber: String, code: Int): ApiResult<Any?> {
        return try {
            val request = QuickLoginRequest(
                phoneNumber = phoneNumber,
                code = code
            )

            val response = userService.quickLogin(request)

            // The onSuccess lambda captures this var, so a parse or save failure inside it can
            // still be reported after handleApiResponse returns. It stays null if the callback
            // never runs or completes normally.
            var loginError: Exception? = null

            // 使用统一处理函数，登录成功后保存Token
            val result = handleApiResponse(
                response = response,
                successMessage = "快速登录",
                errorMessage = "登录失败",
                tag = "UserLoginCodeRepository",
                onSuccess = { data ->
                    try {
                        // 转换为JSON字符串再解析为QuickLoginResponse
                        val jsonString = gson.toJson(data)
                        // The toJson and fromJson round trip turns whatever object data holds into
                        // a typed QuickLoginResponse. If the payload lacks token or user, Gson
                        // leaves that field null, and the first dereference, such as
                        // token.tokenType, throws into the catch below.
                        val loginResponse = gson.fromJson(jsonString, QuickLoginResponse::class.java)

                        // 保存Token信息
                        tokenManager.saveTokenInfo(loginResponse.token)
                        Log.d("UserLoginCodeRepository", "Token信息已保存:")
                        // Only a masked placeholder is logged, never the access token value
                        // itself.
                        Log.d("UserLoginCodeRepository", "- Access Token: ***")
                        Log.d("UserLoginCodeRepository", "- Token Type: ${loginResponse.token.tokenType}")
                        Log.d("UserLoginCodeRepository", "- Expires In: ${loginResponse.token.expiresIn}秒")

                        // 保存用户信息
                        tokenManager.saveUserInfo(loginResponse.user)
                        Log.d("UserLoginCodeRepository", "用户信息已保存:")
                        Log.d("UserLoginCodeRepository", "- 用户ID: ${loginResponse.user.id}")
                        Log.d("UserLoginCodeRepository", "- 手机号: ${loginResponse.user.internationalNumber}")
                        Log.d("UserLoginCodeRepository", "- 推荐码: ${loginResponse.user.referralCode}")
                        Log.d("UserLoginCodeRepository", "- 国家代码: ${loginResponse.user.countryCode}")
                        Log.d("UserLoginCodeRepository", "- 语言: ${loginResponse.user.language}")

                    } catch (e: Exception) {
                        // Parse or save failures are logged here and recorded, so the login
                        // returns Error instead of the result that handleApiResponse returns.
                        loginError = e
                        Log.e("UserLoginCodeRepository", "解析登录响应失败", e)
                        // 输出原始数据用于调试
                        Log.w("UserLoginCodeRepository", "数据类型: ${data?.javaClass?.simpleName}")
                        Log.w("UserLoginCodeRepository", "原始数据: $data")
                    }
                },
                context = context
            )
            // A recorded callback failure takes precedence over result, even a Success. For
            // example, if the server accepts the code but returns no user, the caller gets Error
            // with the exception's message. Otherwise result is returned unchanged.
            loginError?.let { ApiResult.Error(it.message ?: "解析登录响应失败") } ?: result
        } catch (e: Exception) {
            // This catch returns Error for exceptions raised by the request itself.
            Log.e("UserLoginCodeRepository", "快速登录异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
