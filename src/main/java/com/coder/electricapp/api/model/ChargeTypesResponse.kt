package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 充电类型列表响应（使用现有的 ChargeType）
 */
data class ChargeTypesResponse(
    @SerializedName("items")
    val items: List<ChargeType>
)
