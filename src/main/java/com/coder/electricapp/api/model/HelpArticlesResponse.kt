package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * API响应包装类
 */
data class HelpArticlesResponse(
    @SerializedName("data")
    val data: List<HelpCategory>,
    @SerializedName("isPrompt")
    val isPrompt: Boolean,
    @SerializedName("encrypt")
    val encrypt: Boolean,
    @SerializedName("server")
    val server: String,
    @SerializedName("version")
    val version: Double
)
