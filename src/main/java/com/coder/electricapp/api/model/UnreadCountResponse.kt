package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 未读消息数量响应
 */
data class UnreadCountResponse(
    @SerializedName("count") val count: Int = 0
)
