package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 登录令牌信息数据类
 */
data class TokenInfo(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("expires_in")
    val expiresIn: String
)
