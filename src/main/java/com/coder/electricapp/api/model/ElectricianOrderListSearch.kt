package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电工端订单列表搜索参数
 */
data class ElectricianOrderListSearch(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String
)
