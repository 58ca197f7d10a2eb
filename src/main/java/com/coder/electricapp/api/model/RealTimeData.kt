/*
 * Chart data made of Long x values and groups of ChartLineData lists.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class RealTimeData(
    @SerializedName("x") val x: List<Long>,
    @SerializedName("yGroup") val yGroup: List<List<ChartLineData>>
)
