/*
 * Fakes a paged source whose IDs count down from 100, after a one-second delay.
 */
package com.coder.electricapp.components.pagination

import kotlinx.coroutines.delay

/**
 * 模拟数据加载器
 * 
 * 用于演示和测试的数据加载器
 */
internal class MockDataLoader : PaginationDataLoader<MockItem> {
    
    /**
     * 模拟异步数据加载
     */
    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<MockItem> {
        // 模拟网络延迟
        delay(1000)

        // 生成模拟数据
        val startId = if (lastId == 0) 100 else lastId - 1
        // With lastId 0 and pageSize 10, the IDs run from 100 down to 91. A later call with lastId
        // 91 starts at 90.
        val items = (1..pageSize).map { index ->
            val id = startId - index + 1
            MockItem(
                id = id,
                title = "标题 ${id}",
                content = "这是第 ${id} 条数据的内容"
            )
        }
        
        // Drops IDs at or below zero, which can leave the last page short.
        val result = items.filter { it.id > 0 }
        
        // hasMore becomes false once the last ID on the page is 10 or lower.
        return PaginationResult(
            data = result,
            hasMore = result.isNotEmpty() && result.last().id > 10
        )
    }
}
