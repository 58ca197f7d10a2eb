package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 订单故障信息
 */
data class OrderFaultInfo(
    @SerializedName("name") val name: String,
    @SerializedName("remark") val remark: String
)
