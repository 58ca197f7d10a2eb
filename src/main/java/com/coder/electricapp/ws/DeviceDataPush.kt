package com.coder.electricapp.ws

import com.google.gson.annotations.SerializedName

/**
 * 设备数据推送消息
 */
data class DeviceDataPush(
    @SerializedName("type")
    val type: String,

    @SerializedName("total_power")
    val totalPower: Double, // 总功率

    @SerializedName("data")
    val data: DeviceRealtimeData // 设备实时数据
)
