package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 定位信息同步 请求 DTO
 */
data class LocationSyncRequest(
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double,
)
