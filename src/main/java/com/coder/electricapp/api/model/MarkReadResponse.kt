package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 标记已读 返回 DTO
 */
data class MarkReadResponse(
    @SerializedName("success")
    val success: Boolean = true
)
