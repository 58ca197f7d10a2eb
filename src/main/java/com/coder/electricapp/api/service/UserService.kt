package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.ApplyCompanyRequest
import com.coder.electricapp.api.model.ApplyCompanyResponse
import com.coder.electricapp.api.model.ApplyElectricianRequest
import com.coder.electricapp.api.model.ApplyElectricianResponse
import com.coder.electricapp.api.model.ChargeTypesResponse
import com.coder.electricapp.api.model.CompanyDetailResponse
import com.coder.electricapp.api.model.ElectricianDetailResponse
import com.coder.electricapp.api.model.ElectricianTypesResponse
import com.coder.electricapp.api.model.FeedbackRequest
import com.coder.electricapp.api.model.FeedbackResponse
import com.coder.electricapp.api.model.QuickLoginRequest
import com.coder.electricapp.api.model.QuickLoginResponse
import com.coder.electricapp.api.model.SendVerificationCodeRequest
import com.coder.electricapp.api.model.SendVerificationCodeResponse
import com.coder.electricapp.api.model.SyncOssFileRequest
import com.coder.electricapp.api.model.SyncOssFileResponse
import com.coder.electricapp.api.model.UserProfileResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 用户API服务接口
 * 
 * 定义用户相关的API接口，包括认证、个人信息等功能。
 */
interface UserService {
    
    /**
     * 发送快速登录验证码
     * 
     * @param request 快速登录验证码发送请求
     * @return 发送验证码响应
     */
    @POST("user/sendQuickLoginCode")
    suspend fun sendQuickLoginCode(
        @Body request: SendVerificationCodeRequest
    ): Response<ApiResponse<SendVerificationCodeResponse>>
    
    /**
     * 快速登录
     * 
     * @param request 快速登录请求
     * @return 登录响应
     */
    @POST("user/quickLogin")
    suspend fun quickLogin(
        @Body request: QuickLoginRequest
    ): Response<ApiResponse<QuickLoginResponse>>
    
    /**
     * 获取用户资料
     * 
     * @return 用户资料响应
     */
    @GET("user/profile")
    suspend fun getUserProfile(): Response<ApiResponse<UserProfileResponse>>
    
    /**
     * 申请成为电工
     * 
     * @param request 电工注册申请请求
     * @return 注册申请响应
     */
    @POST("user/applyElectrician")
    suspend fun applyElectrician(
        @Body request: ApplyElectricianRequest
    ): Response<ApiResponse<ApplyElectricianResponse>>
    
    /**
     * 获取电工登记类型码
     * 
     * @return 电工类型码响应
     */
    @GET("user/ecTypes")
    suspend fun getElectricianTypes(): Response<ApiResponse<ElectricianTypesResponse>>
    
    /**
     * 获取收费类型码
     * 
     * @return 收费类型码响应
     */
    @GET("user/chargeTypes")
    suspend fun getChargeTypes(): Response<ApiResponse<ChargeTypesResponse>>
    
    /**
     * 申请成为企业
     * 
     * @param request 企业申请请求
     * @return 申请响应
     */
    @POST("user/applyCompany")
    suspend fun applyCompany(
        @Body request: ApplyCompanyRequest
    ): Response<ApiResponse<ApplyCompanyResponse>>
    
    /**
     * 获取企业申请信息
     * 
     * @return 企业申请详情响应
     */
    @GET("user/applyCompanyDetail")
    suspend fun getCompanyDetail(): Response<ApiResponse<CompanyDetailResponse>>
    
    /**
     * 获取电工申请信息
     * 
     * @return 电工申请详情响应
     */
    @GET("user/applyElectricianDetail")
    suspend fun getElectricianDetail(): Response<ApiResponse<ElectricianDetailResponse>>
    
    /**
     * 同步OSS文件到数据库
     * 
     * @param request 同步OSS文件请求
     * @return 同步响应
     */
    @POST("user/syncOssFile")
    suspend fun syncOssFile(
        @Body request: SyncOssFileRequest
    ): Response<ApiResponse<SyncOssFileResponse>>
    
    /**
     * 提交用户反馈
     * 
     * @param request 反馈请求
     * @return 反馈响应
     */
    @POST("user/feedback")
    suspend fun submitFeedback(
        @Body request: FeedbackRequest
    ): Response<ApiResponse<FeedbackResponse>>
}
