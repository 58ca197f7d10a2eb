/*
 * Request body that carries the page number, the page size limit and the unique-id search filter.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionRequest(
    @SerializedName("page") val page: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("search") val search: LineDetectionSearchParams
)
