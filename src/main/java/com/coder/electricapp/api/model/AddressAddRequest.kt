package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 地址添加请求数据类
 */
data class AddressAddRequest(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("province")
    val province: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("area")
    val area: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("default")
    val default: Int,
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double
)
