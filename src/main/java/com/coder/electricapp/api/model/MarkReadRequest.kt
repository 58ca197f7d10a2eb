package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 标记已读 请求 DTO
 */
data class MarkReadRequest(
    @SerializedName("id")
    val id: Int
)
