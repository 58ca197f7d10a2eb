package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 路灯控制请求数据类
 */
data class DeviceLightControlRequest(
    @SerializedName("unique_id")
    val uniqueId: String?,
    @SerializedName("action")
    val action: String?,
    @SerializedName("value")
    val value: String?
)
