/*
 * Wraps the notification endpoints of NotificationService for the list, type, mark-read and detail
 * calls, and each of these returns an ApiResult instead of throwing. One instance per process is
 * built lazily from the application context, and it creates its service once from ApiManager.
 * Every method builds a request object and passes the call through handleApiResponse, which logs
 * it and maps errors. It then reshapes a success payload where needed and turns any thrown
 * exception into ApiResult.Error.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.MarkReadRequest
import com.coder.electricapp.api.model.MarkReadResponse
import com.coder.electricapp.api.model.NotificationDetail
import com.coder.electricapp.api.model.NotificationDetailRequest
import com.coder.electricapp.api.model.NotificationItem
import com.coder.electricapp.api.model.NotificationListRequest
import com.coder.electricapp.api.model.NotificationSearchParams
import com.coder.electricapp.api.model.NotificationType
import com.coder.electricapp.api.service.NotificationService

/**
 * 消息通知数据仓库
 */
class NotificationRepository private constructor(private val context: Context) {

    private val notificationService = ApiManager.getInstance(context).createService(NotificationService::class.java)

    companion object {
        private const val TAG = "NotificationRepository"

        // Volatile so that a thread reading INSTANCE outside the lock sees an instance that
        // another thread has fully published.
        @Volatile
        private var INSTANCE: NotificationRepository? = null

        fun getInstance(context: Context): NotificationRepository {
            // Double-checked: the unlocked read serves the common case, and the second check
            // inside synchronized stops two racing first calls from each building a repository.
            return INSTANCE ?: synchronized(this) {
                // Stores the application context rather than the caller's context, so the
                // singleton does not keep an Activity alive.
                INSTANCE ?: NotificationRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * 获取消息列表
     * @param page 页码
     * @param limit 每页数量
     * @param lastId 上一页最后一条消息ID
     * @param type 消息类型key
     */
    suspend fun getNotificationList(page: Int, limit: Int, lastId: Int, type: String?): ApiResult<List<NotificationItem>?> {
        return try {
            val request = NotificationListRequest(page, limit, NotificationSearchParams(lastId, type))
            // On success only the inner list is kept; a missing body or a missing list yields
            // Success(null), not an error.
            when (val result = notificationService.getNotificationList(request)
                .handleApiResponse("获取消息列表", "获取消息列表失败", TAG, context = context)) {
                is ApiResult.Success -> ApiResult.Success(result.data?.data)
                is ApiResult.Error -> result
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取消息列表异常", e)
            // An exception with no message still produces a non-empty error text.
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取消息类型列表，按服务端返回的顺序
     */
    suspend fun getNotificationTypes(): ApiResult<List<NotificationType>?> {
        return try {
            // Each item is destructured into key and name, and map keeps the server's order.
            when (val result = notificationService.getNotificationTypes()
                .handleApiResponse("获取消息类型", "获取消息类型失败", TAG, context = context)) {
                is ApiResult.Success -> ApiResult.Success(result.data?.items?.map { (key, name) -> NotificationType(key, name) })
                is ApiResult.Error -> result
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取消息类型异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 标记消息已读
     * @param id 消息ID，传0表示全部已读
     */
    suspend fun markAsRead(id: Int): ApiResult<MarkReadResponse?> {
        return try {
            notificationService.markAsRead(MarkReadRequest(id))
                .handleApiResponse("标记已读", "标记已读失败", TAG, context = context)
        } catch (e: Exception) {
            Log.e(TAG, "标记已读异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取消息详情
     * @param id 消息ID
     */
    suspend fun getNotificationDetail(id: Int): ApiResult<NotificationDetail?> {
        return try {
            notificationService.getNotificationDetail(NotificationDetailRequest(id))
                .handleApiResponse("获取消息详情", "获取消息详情失败", TAG, context = context)
        } catch (e: Exception) {
            Log.e(TAG, "获取消息详情异常", e)
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
