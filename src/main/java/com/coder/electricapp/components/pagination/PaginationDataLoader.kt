package com.coder.electricapp.components.pagination

/**
 * Data loader interface supporting both page-based and lastId-based
 * pagination
 */
interface PaginationDataLoader<T> {
    /**
     * @param page Page number for pagination (starts from 1)
     * @param pageSize Number of items per page
     * @param lastId ID of the last loaded item for scroll loading
     * @return PaginationResult with loaded data and pagination info
     */
    suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<T>
}
