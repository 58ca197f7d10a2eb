package com.coder.electricapp.components.pagination

/**
 * Configuration for pagination
 */
data class PaginationConfig(
    val pageSize: Int = 10,
    val initialPage: Int = 1 // For page-based loading, starts from 1
)
