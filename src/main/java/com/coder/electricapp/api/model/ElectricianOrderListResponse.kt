package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电工端订单列表响应。
 */
data class ElectricianOrderListResponse(
    @SerializedName("data")
    val data: List<ElectricianOrderItem>
)
