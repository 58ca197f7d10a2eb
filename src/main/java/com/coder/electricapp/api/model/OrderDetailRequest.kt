package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 订单详情相关数据类
 */
data class OrderDetailRequest(
    @SerializedName("id") val id: Int
)
