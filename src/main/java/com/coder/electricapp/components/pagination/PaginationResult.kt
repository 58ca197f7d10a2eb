package com.coder.electricapp.components.pagination

data class PaginationResult<T>(
    val data: List<T> = emptyList(),
    val hasMore: Boolean = true,
    val errorMessage: String? = null
) {
    /**
     * Depends only on errorMessage, so an empty data list still counts as success.
     */
    fun isSuccess(): Boolean = errorMessage == null
}
