package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电表用电量响应
 * JSON key 为日期，value 为当日用电数据
 */
data class MeterMonthsResponse(
    @SerializedName("data")
    val data: Map<String, MeterDayData> = emptyMap()
)
