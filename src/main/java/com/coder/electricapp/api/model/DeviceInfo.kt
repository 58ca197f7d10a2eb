package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 告警关联的设备信息
 */
data class DeviceInfo(
    @SerializedName("unique_id")
    val uniqueId: String,
    @SerializedName("remark")
    val remark: String
)
