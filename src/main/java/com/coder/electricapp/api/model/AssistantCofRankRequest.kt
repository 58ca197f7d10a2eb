/*
 * Gson body for a paged query; search defaults to an empty map, which is sent as an empty JSON
 * object.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class AssistantCofRankRequest(
    @SerializedName("page") val page: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("search") val search: Map<String, Any> = emptyMap()
)
