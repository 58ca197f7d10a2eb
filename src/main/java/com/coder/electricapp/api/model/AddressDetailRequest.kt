package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 地址详情请求数据类
 */
data class AddressDetailRequest(
    @SerializedName("id")
    val id: Int
)
