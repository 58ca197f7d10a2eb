/*
 * Gson reads the items array into LineDetectionItem records, one for each JSON element.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionResponse(
    @SerializedName("items") val items: List<LineDetectionItem>
)
