package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电表用电量请求参数
 */
data class MeterMonthsRequest(
    @SerializedName("range")
    val range: String, // 时间范围
    @SerializedName("unique_id")
    val uniqueId: String
)
