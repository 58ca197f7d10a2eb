/*
 * Bundles page number, page size and a nested NotificationSearchParams filter into one JSON body.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class NotificationListRequest(
    @SerializedName("page")
    val page: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("search")
    val search: NotificationSearchParams,
)
