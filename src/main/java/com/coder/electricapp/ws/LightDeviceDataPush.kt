package com.coder.electricapp.ws

import com.coder.electricapp.api.model.DeviceLightItem
import com.google.gson.annotations.SerializedName

/**
 * Light device data push message
 */
data class LightDeviceDataPush(
    @SerializedName("type") val type: String,           // 消息类型
    @SerializedName("total_power") val totalPower: Double,     // 总功率
    @SerializedName("main") val main: DeviceLightItem         // 设备数据
)
