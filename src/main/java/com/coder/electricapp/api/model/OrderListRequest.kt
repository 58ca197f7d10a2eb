package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

// ==================== API 请求模型 ====================
data class OrderListRequest(
    @SerializedName("page") val page: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("search") val search: OrderListSearch,
)
