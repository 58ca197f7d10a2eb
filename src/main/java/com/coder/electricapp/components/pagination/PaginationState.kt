package com.coder.electricapp.components.pagination

/**
 * State class that tracks all pagination-related information, supporting
 * both page-based and lastId-based pagination
 */
data class PaginationState(
    val currentPage: Int = 1, // For page-based loading (starts from 1)
    val lastId: Int = 0, // For scroll-based loading
    val hasMoreData: Boolean = true, // Whether more data is available
    val refreshState: RefreshState = RefreshState.IDLE, // Current refresh/loading state
    val errorMessage: String? = null // Error message to display
)
