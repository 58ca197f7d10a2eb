/*
 * Holds the same fields as NotificationDetail, but implements PaginationItem, whose id property it
 * overrides.
 */
package com.coder.electricapp.api.model

import com.coder.electricapp.components.pagination.PaginationItem
import com.google.gson.annotations.SerializedName

data class NotificationItem(
    @SerializedName("id")
    override val id: Int,
    @SerializedName("read_at") val readAt: String?,
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String,
    @SerializedName("created_at") val createdAt: String,
): PaginationItem {
    /**
     * True when readAt is non-null, recomputed on every access.
     */
    val isRead: Boolean
        get() = readAt != null
}
