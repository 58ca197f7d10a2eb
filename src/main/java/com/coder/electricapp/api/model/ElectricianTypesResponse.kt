package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 工种列表响应数据结构
 */
data class ElectricianTypesResponse(
    @SerializedName("items")
    val items: List<ElectricianType> // 工种列表
)
