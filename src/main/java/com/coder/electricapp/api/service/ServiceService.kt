/*
 * Two parameterless GETs under service/, one for the comment items and one for the fault list,
 * each typed inside ApiResponse.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.CommentItemsResponse
import com.coder.electricapp.api.model.FaultListResponse
import retrofit2.Response
import retrofit2.http.GET

// 服务相关接口
interface ServiceService {
    @GET("service/commentItems")
    suspend fun getCommentItems(): Response<ApiResponse<CommentItemsResponse>>
    
    @GET("service/faults")
    suspend fun getFaultList(): Response<ApiResponse<FaultListResponse>>
}
