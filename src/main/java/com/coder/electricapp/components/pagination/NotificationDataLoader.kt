/*
 * Loads one page of notifications of the chosen message type from the notification repository and
 * turns the outcome into a PaginationResult for the pagination component. A success gives the
 * returned list and a more-pages flag, while an error result or a thrown exception gives an empty
 * page with hasMore false and a message.
 */
package com.coder.electricapp.components.pagination

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.NotificationItem
import com.coder.electricapp.api.repository.NotificationRepository

/**
 * 通知数据加载器
 */
class NotificationDataLoader(
    private val context: Context,
    private val messageTypeKey: String = "ALL"
) : PaginationDataLoader<NotificationItem> {

    /**
     * The repository is fetched through its shared getInstance accessor when the loader is built,
     * not per call.
     */
    private val notificationRepository = NotificationRepository.getInstance(context)

    override suspend fun loadData(
        page: Int,
        pageSize: Int,
        lastId: Int
    ): PaginationResult<NotificationItem> {
        Log.d("NotificationDataLoader", "Loading data: page=$page, pageSize=$pageSize, lastId=$lastId, type=$messageTypeKey")
        
        return try {
            val result = notificationRepository.getNotificationList(page, pageSize, lastId, messageTypeKey)
            when (result) {
                is ApiResult.Success -> {
                    // A success carrying null data is treated as an empty page.
                    val data = result.data ?: emptyList()
                    Log.d("NotificationDataLoader", "Load success: got ${data.size} notifications")
                    // A full page means more may follow: with pageSize 20, 20 items give true and
                    // 19 give false.
                    val hasMore = data.size >= pageSize
                    PaginationResult(data, hasMore)
                }
                is ApiResult.Error -> {
                    Log.e("NotificationDataLoader", "Load failed: ${result.message}")
                    PaginationResult(emptyList(), false, result.message)
                }
            }
        } catch (e: Exception) {
            Log.e("NotificationDataLoader", "Load exception: ${e.message}", e)
            // The fallback text is used when the exception carries no message.
            PaginationResult(emptyList(), false, e.message ?: "加载失败")
        }
    }
}
