/*
 * Maps one notification's JSON, with snake_case keys, onto camelCase fields.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class NotificationDetail(
    @SerializedName("id") val id: Int,
    @SerializedName("read_at") val readAt: String?,
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String,
    @SerializedName("created_at") val createdAt: String,
) {
    /**
     * Computed from readAt on each access; any non-null timestamp counts as read.
     */
    val isRead: Boolean
        get() = readAt != null
}
