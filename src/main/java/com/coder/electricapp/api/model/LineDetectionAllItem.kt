package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 线路检测设备（筛选选项）
 */
data class LineDetectionAllItem(
    @SerializedName("unique_id") val uniqueId: String,
    @SerializedName("remark") val remark: String
)
