package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

// API响应模型
data class OrderListResponse(
    @SerializedName("data") val data: List<OrderItem>
)
