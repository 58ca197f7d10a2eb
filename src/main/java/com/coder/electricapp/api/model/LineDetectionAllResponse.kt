package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 全部线路检测设备响应数据类
 */
data class LineDetectionAllResponse(
    @SerializedName("items") val items: List<LineDetectionAllItem>
)
