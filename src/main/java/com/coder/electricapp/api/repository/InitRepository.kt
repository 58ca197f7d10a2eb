/*
 * Fetches the app's initialization data and returns it as ApiResult<InitResponse>. It follows the
 * same sequence as HelpRepository: service call, handleApiResponse, then a Gson round-trip into
 * the model. Service errors pass through with their message, while parse failures and thrown
 * exceptions become ApiResult.Error.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.InitResponse
import com.coder.electricapp.api.service.InitService
import com.google.gson.Gson

/**
 * 应用初始化数据数据仓库
 */
class InitRepository private constructor(private val context: Context) {

    private val apiManager = ApiManager.getInstance(context)
    private val initService = apiManager.createService(InitService::class.java)
    private val gson = Gson()

    companion object {
        private const val TAG = "InitRepository"

        @Volatile
        private var INSTANCE: InitRepository? = null

        // This is the same double-checked locking singleton, and storing applicationContext avoids
        // retaining a short-lived context.
        fun getInstance(context: Context): InitRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: InitRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * 获取应用初始化数据
     */
    suspend fun getInitData(): ApiResult<InitResponse> {
        return try {
            Log.d(TAG, "开始获取应用初始化数据")

            val response = initService.getInitData()
            val result = response.handleApiResponse(
                successMessage = "获取应用初始化数据",
                errorMessage = "获取应用初始化数据失败",
                tag = TAG,
                context = context
            )

            when (result) {
                is ApiResult.Success -> {
                    try {
                        // Re-serializing result.data and parsing it as InitResponse turns the
                        // payload into the model, and any mismatch throws into the catch below.
                        val jsonString = gson.toJson(result.data)
                        val initResponse = gson.fromJson(jsonString, InitResponse::class.java)

                        Log.d(TAG, "应用初始化数据获取成功")
                        // These reads dereference settings, so a payload without settings throws
                        // here and is reported as a parse error by the catch.
                        Log.d(TAG, "公司电话: ${initResponse.settings.companyPhone}")
                        Log.d(TAG, "应用Logo: ${initResponse.settings.appLogo}")

                        ApiResult.Success(initResponse)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析应用初始化数据响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    ApiResult.Error(result.message)
                }
            }

        } catch (e: Exception) {
            // This catches failures from the network call or from handleApiResponse. If the
            // exception has no message, a fixed fallback text is returned.
            Log.e(TAG, "获取应用初始化数据异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
