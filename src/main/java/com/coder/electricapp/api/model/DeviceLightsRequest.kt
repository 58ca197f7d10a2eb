/*
 * Body of a paged light-list request, whose search field defaults to an empty DeviceLightsSearch.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class DeviceLightsRequest(
    @SerializedName("page") val page: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("search") val search: DeviceLightsSearch = DeviceLightsSearch()
)
