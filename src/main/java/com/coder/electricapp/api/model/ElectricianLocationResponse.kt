package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电工位置响应
 */
data class ElectricianLocationResponse(
    @SerializedName("lat")
    val lat: Double = 0.0,
    @SerializedName("lng")
    val lng: Double = 0.0,
    @SerializedName("ec_update_time")
    val ecUpdateTime: Long = 0L
)
