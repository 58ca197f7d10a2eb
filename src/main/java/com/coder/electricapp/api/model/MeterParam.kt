package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电表参数
 */
data class MeterParam(
    @SerializedName("name")
    val name: String,
    @SerializedName("field")
    val field: String,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("value")
    val value: Double
)
