package com.coder.electricapp.components.pagination

/**
 * 模拟数据项
 */
internal data class MockItem(
    override val id: Int,
    val title: String,
    val content: String
) : PaginationItem
