package com.coder.electricapp.ws

import com.google.gson.annotations.SerializedName

/**
 * 登录参数
 * 连接建立后使用访问token登录
 */
data class LoginArgs(
    @SerializedName("token") val token: String          // 访问token（不带Bearer前缀）
)
