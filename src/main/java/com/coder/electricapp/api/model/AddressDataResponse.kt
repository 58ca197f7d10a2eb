package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 地址数据响应数据类
 */
data class AddressDataResponse(
    @SerializedName("data")
    val data: List<AddressInfo>
)
