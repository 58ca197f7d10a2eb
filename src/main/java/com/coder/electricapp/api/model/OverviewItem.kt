/*
 * Gson model for one labelled numeric figure together with its unit.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * Because value is a Double, integer JSON numbers parse into it as well.
 */
data class OverviewItem(
    @SerializedName("unit") val unit: String,
    @SerializedName("label") val label: String,
    @SerializedName("value") val value: Double
)
