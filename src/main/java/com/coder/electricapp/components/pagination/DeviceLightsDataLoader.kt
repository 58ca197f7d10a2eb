/*
 * Wraps the device light repository's callback request in a suspend call that resumes with a
 * PaginationResult. A page counts as having more data when at least pageSize items return. The
 * continuation is resumed only while it is still active, so a callback arriving after cancellation
 * is dropped.
 */
package com.coder.electricapp.components.pagination

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.model.DeviceLightItem
import com.coder.electricapp.api.repository.DeviceLightsRepository

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 设备灯数据分页加载器
 */
class DeviceLightsDataLoader(
    private val context: Context
) : PaginationDataLoader<DeviceLightItem> {
    
    private val repository = DeviceLightsRepository(context)
    
    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<DeviceLightItem> {
        return suspendCancellableCoroutine { continuation ->
            try {
                CoroutineScope(Dispatchers.IO).launch {
                    // hasMore uses >=, so a page of 20 or more items with pageSize 20 reports more
                    // data, and a page of 19 ends paging.
                    repository.getDeviceLights(
                        page = page,
                        limit = pageSize,
                        lastId = lastId,
                        onSuccess = { data ->
                            Log.d("DeviceLightsDataLoader", "加载成功，获取到 ${data.size} 条数据")
                            val result = PaginationResult(
                                data = data,
                                hasMore = data.size >= pageSize // 如果返回的数据量达到页面大小，可能还有更多数据
                            )
                            if (continuation.isActive) {
                                // isActive is false once the continuation is cancelled or
                                // completed, so a late or repeated callback is skipped instead of
                                // resuming twice.
                                continuation.resume(result)
                            }
                        },
                        onError = { error ->
                            Log.e("DeviceLightsDataLoader", "加载失败: $error")
                            val result = PaginationResult<DeviceLightItem>(
                                data = emptyList(),
                                hasMore = false,
                                error = error
                            )
                            if (continuation.isActive) {
                                continuation.resume(result)
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                // This catch sees only exceptions thrown while starting the coroutine, not those
                // thrown inside the launched repository call.
                Log.e("DeviceLightsDataLoader", "加载异常", e)
                val result = PaginationResult<DeviceLightItem>(
                    data = emptyList(),
                    hasMore = false,
                    error = e.message ?: "未知错误"
                )
                if (continuation.isActive) {
                    continuation.resume(result)
                }
            }
        }
    }
}
