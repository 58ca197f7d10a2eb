package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 订单操作请求数据类
 */
data class OrderActionsRequest(
    @SerializedName("method")
    val method: String,
    @SerializedName("params")
    val params: OrderActionsParams
)
