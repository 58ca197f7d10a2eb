package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 用户信息数据类（登录返回并缓存到本地）
 */
data class UserInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("international_number")
    val internationalNumber: String,
    @SerializedName("country_code")
    val countryCode: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("channel_id")
    val channelId: Int,
    @SerializedName("link_id")
    val linkId: Int,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("referral_code")
    val referralCode: String,
    @SerializedName("parent_id")
    val parentId: Int,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("last_login_time")
    val lastLoginTime: String,
    @SerializedName("register_time")
    val registerTime: String,
    @SerializedName("tester")
    val tester: Int
)
