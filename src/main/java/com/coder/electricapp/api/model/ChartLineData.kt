package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 曲线数据
 */
data class ChartLineData(
    @SerializedName("info")
    val info: ChartLineInfo, // 其他数据信息
    
    @SerializedName("data")
    val data: List<Double> // 数据点，如 [27.800, 26.890]
)
