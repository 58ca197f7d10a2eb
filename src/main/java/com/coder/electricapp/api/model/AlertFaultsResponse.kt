package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 故障分类响应数据类
 */
data class AlertFaultsResponse(
    @SerializedName("items")
    val items: List<FaultCategory>
)
