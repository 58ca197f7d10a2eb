package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 路灯控制响应数据类
 */
data class DeviceLightControlResponse(
    @SerializedName("message")
    val message: String? = null
)
