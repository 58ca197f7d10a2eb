/*
 * Gson-mapped goods line of an order: quantity, unit price, nullable unique id, and the nested
 * goods detail.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * goodsPrice is kept as a String here, unlike the Int price fields of OrderItem.
 */
data class OrderGoodsItem(
    @SerializedName("id")
    val id: Int,

    @SerializedName("es_id")
    val esId: Int,

    @SerializedName("goods_id")
    val goodsId: Int,

    @SerializedName("goods_num")
    val goodsNum: Int,

    @SerializedName("goods_price")
    val goodsPrice: String,

    @SerializedName("goods_unique_id")
    val goodsUniqueId: String?,

    @SerializedName("goods_device_id")
    val goodsDeviceId: Int,

    @SerializedName("goods")
    val goods: OrderGoodsDetail
)
