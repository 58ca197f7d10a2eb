package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 发送验证码响应数据类
 */
data class SendVerificationCodeResponse(
    @SerializedName("code")
    val code: String
)
