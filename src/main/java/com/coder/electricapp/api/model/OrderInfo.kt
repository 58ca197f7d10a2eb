/*
 * Holds one order record decoded by Gson from JSON, with each @SerializedName key mapping a
 * snake_case field onto a camelCase property. Nested address and fault objects decode into
 * AddressInfo and FaultInfo, while the ec_info object and the goods entries stay untyped.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * Prices and distances arrive as strings and stay as text, so any arithmetic needs an explicit
 * parse first. Timestamps are nullable strings and stay null when the JSON holds null or leaves
 * the key out. Because ecInfo is Any? and goods is List<Any>, Gson fills them with generic maps,
 * lists and Double numbers, so readers must cast them.
 */
data class OrderInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("address_id")
    val addressId: Int,
    @SerializedName("fault_id")
    val faultId: Int,
    @SerializedName("images")
    val images: List<String>,
    @SerializedName("videos")
    val videos: List<String>,
    @SerializedName("thumb")
    val thumb: String?,
    @SerializedName("status")
    val status: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("from_type")
    val fromType: Int,
    @SerializedName("from_id")
    val fromId: Int,
    @SerializedName("ec_id")
    val ecId: Int,
    @SerializedName("ec_accept_time")
    val ecAcceptTime: String?,
    @SerializedName("ec_accept_lat_lng")
    val ecAcceptLatLng: String?,
    @SerializedName("ec_accept_distance")
    val ecAcceptDistance: String,
    @SerializedName("ec_arrive_time")
    val ecArriveTime: String?,
    @SerializedName("ec_arrive_lat_lng")
    val ecArriveLatLng: String?,
    @SerializedName("ec_arrive_distance")
    val ecArriveDistance: String,
    @SerializedName("comment")
    val comment: Int,
    @SerializedName("base_price")
    val basePrice: String,
    @SerializedName("goods_price")
    val goodsPrice: String,
    @SerializedName("total_price")
    val totalPrice: String,
    @SerializedName("ec_quote_time")
    val ecQuoteTime: String?,
    @SerializedName("user_pay_time")
    val userPayTime: String?,
    @SerializedName("repair_start_time")
    val repairStartTime: String?,
    @SerializedName("repair_end_time")
    val repairEndTime: String?,
    @SerializedName("repair_images")
    val repairImages: List<String>,
    @SerializedName("repair_videos")
    val repairVideos: List<String>,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("device_id")
    val deviceId: Int,
    @SerializedName("ec_info")
    val ecInfo: Any?,
    @SerializedName("address_info")
    val addressInfo: AddressInfo?,
    @SerializedName("fault_info")
    val faultInfo: FaultInfo?,
    @SerializedName("goods")
    val goods: List<Any>
)
