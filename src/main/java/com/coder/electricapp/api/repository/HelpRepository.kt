/*
 * Fetches help-centre data through a service built by ApiManager and returns each outcome as an
 * ApiResult. Both fetch methods take the same path. They call the service, pass the response
 * through handleApiResponse, then re-serialize the success payload with Gson and parse it into the
 * model type. A parse failure and any exception thrown during the call become ApiResult.Error
 * instead of propagating. Callers share one instance obtained from getInstance.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.ArticleDetail
import com.coder.electricapp.api.model.ArticleDetailResponse
import com.coder.electricapp.api.model.HelpCategory
import com.coder.electricapp.api.service.HelpService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 帮助中心数据仓库
 */
class HelpRepository private constructor(private val context: Context) {

    private val apiManager = ApiManager.getInstance(context)
    /**
     * The service and the Gson instance are created once per repository, so the single shared
     * instance reuses them for every call.
     */
    private val helpService = apiManager.createService(HelpService::class.java)
    private val gson = Gson()

    companion object {
        private const val TAG = "HelpRepository"

        @Volatile
        private var INSTANCE: HelpRepository? = null

        // Double-checked locking: the volatile read skips the lock once INSTANCE is set, and the
        // second check inside synchronized stops two racing threads from each building an
        // instance. Only the application context is kept, so the singleton does not hold on to an
        // Activity.
        fun getInstance(context: Context): HelpRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: HelpRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * 获取帮助文章列表
     */
    suspend fun getHelpArticles(): ApiResult<List<HelpCategory>> {
        return try {
            Log.d(TAG, "开始获取帮助文章列表")

            val response = helpService.getHelpArticles()
            val result = response.handleApiResponse(
                successMessage = "获取帮助文章列表",
                errorMessage = "获取帮助文章列表失败",
                tag = TAG,
                context = context
            )

            when (result) {
                is ApiResult.Success -> {
                    try {
                        // The JSON round-trip converts whatever object result.data holds into
                        // typed HelpCategory objects. The TypeToken keeps the List element type
                        // that erasure would otherwise lose.
                        val jsonString = gson.toJson(result.data)
                        val type = object : TypeToken<List<HelpCategory>>() {}.type
                        val helpCategories: List<HelpCategory> = gson.fromJson(jsonString, type)

                        Log.d(TAG, "帮助文章列表获取成功")
                        Log.d(TAG, "获取到 ${helpCategories.size} 个分类")

                        ApiResult.Success(helpCategories)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析帮助文章列表响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    // The Error is rewrapped so it matches this method's return type, and only its
                    // message carries over.
                    ApiResult.Error(result.message)
                }
            }

        } catch (e: Exception) {
            // This catches exceptions from the service call or from handleApiResponse. If the
            // exception has no message, a fixed fallback text is returned.
            Log.e(TAG, "获取帮助文章列表异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取文章详情
     */
    suspend fun getArticleDetail(articleId: Int): ApiResult<ArticleDetail> {
        return try {
            Log.d(TAG, "开始获取文章详情，文章ID: $articleId")

            val response = helpService.getArticleDetail(articleId)
            val result = response.handleApiResponse(
                successMessage = "获取文章详情",
                errorMessage = "获取文章详情失败",
                tag = TAG,
                context = context
            )

            when (result) {
                is ApiResult.Success -> {
                    try {
                        val jsonString = gson.toJson(result.data)
                        // The payload is parsed as a wrapper whose detail list holds the article.
                        val articleDetailResponse = gson.fromJson(jsonString, ArticleDetailResponse::class.java)

                        // Only the first entry is returned, and an empty list becomes an Error
                        // rather than a Success with no article.
                        if (articleDetailResponse.detail.isNotEmpty()) {
                            val articleDetail = articleDetailResponse.detail.first()

                            Log.d(TAG, "文章详情获取成功")
                            Log.d(TAG, "文章标题: ${articleDetail.title}")

                            ApiResult.Success(articleDetail)
                        } else {
                            Log.e(TAG, "文章详情为空")
                            ApiResult.Error("文章详情为空")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "解析文章详情响应失败", e)
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    ApiResult.Error(result.message)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "获取文章详情异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
