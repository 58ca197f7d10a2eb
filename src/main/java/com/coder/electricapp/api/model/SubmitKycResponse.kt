package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 实名认证提交响应
 */
data class SubmitKycResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String
)
