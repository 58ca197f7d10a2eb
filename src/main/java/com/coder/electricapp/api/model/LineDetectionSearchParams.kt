/*
 * Holds the unique_id strings sent as the search part of LineDetectionRequest.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionSearchParams(
    @SerializedName("unique_ids") val uniqueIds: List<String>
)
