/*
 * Submits user feedback text with a list of image ids through UserService and returns an
 * ApiResult<FeedbackResponse>. A server-side failure reported by handleApiResponse becomes Error.
 * A success whose data cannot be converted into FeedbackResponse is still reported as Success with
 * a locally built response. Exceptions from the call become Error, and the repository is a
 * singleton obtained through getInstance.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.FeedbackRequest
import com.coder.electricapp.api.model.FeedbackResponse
import com.coder.electricapp.api.service.UserService
import com.google.gson.Gson

/**
 * 用户反馈仓库类
 */
class UserFeedbackRepository private constructor(private val context: Context) {
    private val apiManager = ApiManager.getInstance(context)
    private val userService: UserService = apiManager.createService(UserService::class.java)
    private val gson = Gson()

    /**
     * 提交用户反馈
     */
    suspend fun submitFeedback(
        content: String,
        imageIds: List<String>
    ): ApiResult<FeedbackResponse> {
        return try {
            // content and imageIds are sent as given; an empty list or blank text is not checked
            // here.
            val request = FeedbackRequest(content, imageIds)

            Log.d(TAG, "开始提交用户反馈")
            // joinToString with a comma logs an empty image list as an empty string.
            Log.d(TAG, "请求参数: content=$content, images=${imageIds.joinToString(",")}")

            val response = userService.submitFeedback(request)

            when (val result = handleApiResponse(
                response = response,
                successMessage = "用户反馈提交",
                errorMessage = "反馈提交失败",
                tag = TAG,
                context = context
            )) {
                is ApiResult.Success -> {
                    // 反馈提交成功，尝试解析响应数据
                    return try {
                        // result.data is not typed as FeedbackResponse, so it is converted by
                        // writing it to JSON and reading it back.
                        val feedbackResponse = gson.fromJson(
                            gson.toJson(result.data),
                            FeedbackResponse::class.java
                        )
                        Log.d(TAG, "用户反馈提交成功")
                        Log.d(TAG, "响应数据: ${gson.toJson(feedbackResponse)}")
                        ApiResult.Success(feedbackResponse)
                    } catch (e: Exception) {
                        // The fallback below is Success, so callers cannot tell a parsed server
                        // response from the fixed one built here.
                        Log.e(TAG, "解析反馈响应失败", e)
                        // 即使解析失败，也认为提交成功
                        ApiResult.Success(FeedbackResponse(success = true, message = "反馈提交成功"))
                    }
                }
                is ApiResult.Error -> {
                    return ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "用户反馈提交异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: UserFeedbackRepository? = null
        /**
         * One tag is used for this class's log calls and passed to handleApiResponse, so all
         * entries can be filtered together.
         */
        private const val TAG = "UserFeedbackRepository"

        /**
         * 获取UserFeedbackRepository单例
         */
        fun getInstance(context: Context): UserFeedbackRepository {
            // The second null check inside synchronized keeps concurrent first callers from
            // creating two instances; later calls ignore their context argument.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UserFeedbackRepository(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
