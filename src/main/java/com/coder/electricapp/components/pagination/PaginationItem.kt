package com.coder.electricapp.components.pagination

/**
 * Interface that items must implement to be compatible with pagination Provides
 * a way to get the unique ID of each item for pagination tracking
 */
interface PaginationItem {
    /**
     * Unique per item; the last loaded item's id becomes the loader's lastId.
     */
    val id: Int
}
