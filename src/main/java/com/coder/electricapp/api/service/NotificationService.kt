/*
 * Declares notification endpoints for listing, unread count, detail, types and marking as read.
 * Calls that take parameters are POSTs with a JSON body and the rest are GETs. All return the
 * Retrofit Response around ApiResponse for the caller to unwrap.
 */
package com.coder.electricapp.api.service

import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.MarkReadRequest
import com.coder.electricapp.api.model.MarkReadResponse
import com.coder.electricapp.api.model.NotificationDetail
import com.coder.electricapp.api.model.NotificationDetailRequest
import com.coder.electricapp.api.model.NotificationListRequest
import com.coder.electricapp.api.model.NotificationListResponse
import com.coder.electricapp.api.model.NotificationTypesResponse
import com.coder.electricapp.api.model.UnreadCountResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

// 消息/通知相关接口
interface NotificationService {
    @POST("notifications/list")
    suspend fun getNotificationList(@Body request: NotificationListRequest): Response<ApiResponse<NotificationListResponse>>
    
    @GET("notifications/unread_count")
    suspend fun getUnreadCount(): Response<ApiResponse<UnreadCountResponse>>
    
    /**
     * The payload type is NotificationDetail itself, not a separate ...Response type like the
     * other calls here.
     */
    @POST("notifications/detail")
    suspend fun getNotificationDetail(@Body request: NotificationDetailRequest): Response<ApiResponse<NotificationDetail>>
    
    @GET("notifications/types")
    suspend fun getNotificationTypes(): Response<ApiResponse<NotificationTypesResponse>>
    
    /**
     * Marking as read is a POST. Which items it covers is carried in MarkReadRequest.
     */
    @POST("notifications/read")
    suspend fun markAsRead(@Body request: MarkReadRequest): Response<ApiResponse<MarkReadResponse>>
}
