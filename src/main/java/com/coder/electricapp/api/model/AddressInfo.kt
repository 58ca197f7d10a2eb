package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 地址信息数据类（地址列表、地址详情、默认地址共用）
 */
data class AddressInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("province")
    val province: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("area")
    val area: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("default")
    val default: Int,
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double
)

/**
 * 地址详情响应
 */
typealias AddressDetailResponse = AddressInfo

/**
 * 默认地址响应
 */
typealias DefaultAddressResponse = AddressInfo
