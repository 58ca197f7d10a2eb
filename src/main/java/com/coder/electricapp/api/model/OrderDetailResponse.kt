/*
 * Gson fills this order detail from one JSON object, mapping snake_case keys onto camelCase
 * properties through SerializedName.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * The fault, address, departure address and user sections are nullable and need null checks; both
 * addresses share one type, and the prices are Ints that default to zero.
 */
data class OrderDetailResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("ec_id") val ecId: Int,
    @SerializedName("fault_info") val faultInfo: OrderDetailFaultInfo?,
    @SerializedName("address_info") val addressInfo: OrderDetailAddressInfo?,
    @SerializedName("ec_depart_address") val ecDepartAddress: OrderDetailAddressInfo?,
    @SerializedName("user_info") val userInfo: OrderDetailUserInfo?,
    @SerializedName("finish_images_videos") val finishImagesVideos: Boolean,
    @SerializedName("base_price") val basePrice: Int = 0,
    @SerializedName("goods_price") val goodsPrice: Int = 0,
    @SerializedName("total_price") val totalPrice: Int = 0,
    @SerializedName("items") val items: List<OrderDetailItem>,
    @SerializedName("action_buttons") val actionButtons: List<OrderDetailActionButton>
)
