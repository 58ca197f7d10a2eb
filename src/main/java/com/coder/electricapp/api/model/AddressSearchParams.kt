package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 地址数据搜索参数数据类
 */
data class AddressSearchParams(
    @SerializedName("id")
    val id: Int
)
