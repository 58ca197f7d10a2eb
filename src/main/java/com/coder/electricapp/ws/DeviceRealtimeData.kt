package com.coder.electricapp.ws

import com.google.gson.annotations.SerializedName

/**
 * 设备实时数据
 * 包含设备的电气参数、环境参数等信息
 */
data class DeviceRealtimeData(
    // 电压
    @SerializedName("voltage_l1") val voltageL1: Double? = null,
    @SerializedName("voltage_l2") val voltageL2: Double? = null,
    @SerializedName("voltage_l3") val voltageL3: Double? = null,

    // 电流
    @SerializedName("current_l1") val currentL1: Double? = null,
    @SerializedName("current_l2") val currentL2: Double? = null,
    @SerializedName("current_l3") val currentL3: Double? = null,

    // 有功功率
    @SerializedName("power_l1") val powerL1: Double? = null,
    @SerializedName("power_l2") val powerL2: Double? = null,
    @SerializedName("power_l3") val powerL3: Double? = null,

    // 无功功率
    @SerializedName("power_no_l1") val powerNoL1: Double? = null,
    @SerializedName("power_no_l2") val powerNoL2: Double? = null,
    @SerializedName("power_no_l3") val powerNoL3: Double? = null,

    // 功率因数
    @SerializedName("power_factor_l1") val powerFactorL1: Double? = null,
    @SerializedName("power_factor_l2") val powerFactorL2: Double? = null,
    @SerializedName("power_factor_l3") val powerFactorL3: Double? = null,

    // 环境参数
    @SerializedName("temperature") val temperature: Double? = null,    // 温度
    @SerializedName("humidity") val humidity: Double? = null,          // 湿度

    // 设备标识
    @SerializedName("unique_id") val uniqueId: String,                 // 设备唯一ID
    @SerializedName("user_id") val userId: Int,                        // 用户ID
    @SerializedName("device_id") val deviceId: Int,                    // 设备ID
    @SerializedName("time") val time: Long,                            // 时间戳
    @SerializedName("_id") val id: String                              // 文档ID
)
