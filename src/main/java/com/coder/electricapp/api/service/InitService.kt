/*
 * A single parameterless GET to init that returns InitResponse inside the shared ApiResponse
 * envelope.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.InitResponse
import retrofit2.Response
import retrofit2.http.GET

// 初始化服务接口
interface InitService {
    @GET("init")
    suspend fun getInitData(): Response<ApiResponse<InitResponse>>
}
