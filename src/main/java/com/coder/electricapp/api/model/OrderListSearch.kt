package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

// ==================== API 请求模型 ====================
data class OrderListSearch(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String,

    )
