package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 反馈提交请求
 */
data class FeedbackRequest(
    @SerializedName("content")
    val content: String,
    @SerializedName("images")
    val images: List<String>
)
