package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 日电量曲线数据
 */
data class ChartByDayItem(
    @SerializedName("val")
    val value: Double,
    @SerializedName("time")
    val time: Long
)
