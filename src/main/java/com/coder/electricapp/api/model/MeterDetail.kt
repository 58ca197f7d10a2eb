/*
 * Gson model of a meter's detail: total power from total_power, overview items, per-day chart
 * items and real-time data.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MeterDetail(
    @SerializedName("total_power")
    val totalPower: Double,
    
    @SerializedName("overview")
    val overview: List<OverviewItem>,
    
    @SerializedName("chartByDay")
    val chartByDay: List<ChartByDayItem>,
    
    @SerializedName("realTime")
    val realTime: RealTimeData
)
