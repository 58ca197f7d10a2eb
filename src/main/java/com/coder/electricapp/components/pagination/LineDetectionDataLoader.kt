/*
 * Loads line-detection records one page at a time by calling the repository directly from the
 * suspend function, filtered by a replaceable list of unique IDs. A null response or a thrown
 * exception becomes an empty result with hasMore false and an error message. updateFilter only
 * affects requests made after it is called.
 */
package com.coder.electricapp.components.pagination

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.model.LineDetectionItem
import com.coder.electricapp.api.repository.DeviceRepository

/**
 * 线路检测数据加载器
 * 
 * 实现 PaginationDataLoader 接口，用于加载线路检测记录分页数据
 */
class LineDetectionDataLoader(
    private val context: Context,
    private var uniqueIds: List<String> = emptyList()
) : PaginationDataLoader<LineDetectionItem> {
    
    private val deviceRepository = DeviceRepository(context)
    
    companion object {
        private const val TAG = "LineDetectionDataLoader"
    }
    
    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<LineDetectionItem> {
        return try {
            Log.d(TAG, "开始加载线路检测数据 - 页码: $page, 页面大小: $pageSize, 最后ID: $lastId")
            Log.d(TAG, "筛选条件 - uniqueIds: $uniqueIds")
            
            // uniqueIds is read at the moment of the call, so a filter set through updateFilter
            // applies from the next request onward.
            val response = deviceRepository.getLineDetectionDataPaginated(page, pageSize, lastId, uniqueIds)
            if (response != null) {
                val data = response.items
                Log.d(TAG, "线路检测数据加载成功，共${data.size}条数据")
                data.forEachIndexed { index, item ->
                    Log.d(TAG, "数据[$index]: ID=${item.id}, 备注=${item.remark}, 状态=${item.status}")
                }
                // hasMore requires an exact match: with a pageSize of 10, 10 items give true and 9
                // give false.
                PaginationResult(
                    data = data,
                    hasMore = data.size == pageSize // 如果返回的数据量等于页面大小，说明可能还有更多数据
                )
            } else {
                Log.e(TAG, "线路检测数据加载失败: 响应为空")
                PaginationResult(
                    data = emptyList(),
                    hasMore = false,
                    error = "加载失败"
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "线路检测数据加载异常", e)
            PaginationResult(
                data = emptyList(),
                hasMore = false,
                error = e.message ?: "加载失败"
            )
        }
    }
    
    /**
     * Replaces only the ID list. Nothing about page or lastId is reset here.
     */
    fun updateFilter(newUniqueIds: List<String>) {
        uniqueIds = newUniqueIds
    }
}
