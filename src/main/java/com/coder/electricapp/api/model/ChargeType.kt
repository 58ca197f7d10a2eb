package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 负责人类型数据类
 */
data class ChargeType(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String
)
