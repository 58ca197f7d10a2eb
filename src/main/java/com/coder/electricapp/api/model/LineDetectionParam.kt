/*
 * Gson fills one labelled reading: a display name, a field key, a unit and a Double value.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionParam(
    @SerializedName("name") val name: String,
    @SerializedName("field") val field: String,
    @SerializedName("unit") val unit: String,
    @SerializedName("value") val value: Double
)
