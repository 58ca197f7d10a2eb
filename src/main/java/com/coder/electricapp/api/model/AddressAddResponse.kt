package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 地址添加响应数据类
 */
data class AddressAddResponse(
    @SerializedName("message")
    val message: String? = null
)
