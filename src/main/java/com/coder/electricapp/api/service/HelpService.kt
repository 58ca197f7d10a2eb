/*
 * Retrofit calls for help content: one gets the list of HelpCategory entries, the other gets a
 * single article's detail.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.ArticleDetailResponse
import com.coder.electricapp.api.model.HelpCategory
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

// 帮助/文章相关接口
interface HelpService {
    @GET("help_articles")
    suspend fun getHelpArticles(): Response<ApiResponse<List<HelpCategory>>>
    
    /**
     * articleId is put into the URL path, not sent as a body or query parameter.
     */
    @GET("article/detail/{articleId}")
    suspend fun getArticleDetail(@Path("articleId") articleId: Int): Response<ApiResponse<ArticleDetailResponse>>
}
