/*
 * A single Retrofit POST to assistant/cofRank. Its data is untyped (Any), so callers must map it
 * themselves.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.AssistantCofRankRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

// 小助手相关接口
interface AssistantService {
    @POST("assistant/cofRank")
    suspend fun getCofRank(@Body request: AssistantCofRankRequest): Response<ApiResponse<Any>>
}
