package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 反馈提交响应
 */
data class FeedbackResponse(
    @SerializedName("success")
    val success: Boolean = true,
    @SerializedName("message")
    val message: String = "反馈提交成功"
)
