package com.coder.electricapp.components.pagination

data class PaginationResult<T>(
    val data: List<T> = emptyList(),
    val hasMore: Boolean = true,
    val error: String? = null
) {
    /**
     * Depends only on error, so an empty data list still counts as success.
     */
    val isSuccess: Boolean get() = error == null
}
