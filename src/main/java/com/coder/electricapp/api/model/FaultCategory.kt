package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 故障类型信息
 */
data class FaultCategory(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("desc") val desc: String,           // 描述
    @SerializedName("price") val price: String,        // 故障类型对应价格
    @SerializedName("pay") val pay: Int,
    @SerializedName("goods") val goods: Any?           // 所需商品（可能是列表或其他类型）
)
