package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 订单操作响应数据类
 */
data class OrderActionsResponse(
    @SerializedName("message")
    val message: String? = null
)
