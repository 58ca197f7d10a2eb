/*
 * Gson maps each snake_case JSON key, such as goods_id or total_price, onto one goods line's
 * camelCase field.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * totalPrice is read as sent; nothing here checks it against goodsNum times goodsPrice.
 */
data class FaultGoodsInfoItem(
    @SerializedName("goods_id") val goodsId: Int,    // 商品ID
    @SerializedName("goods_device_id") val goodsDeviceId: Int, // 商品设备ID
    @SerializedName("goods_name") val goodsName: String,     // 商品名称
    @SerializedName("goods_image") val goodsImage: String,   // 商品图片
    @SerializedName("goods_num") val goodsNum: Int,         // 商品数量
    @SerializedName("goods_price") val goodsPrice: Int,     // 商品价格
    @SerializedName("total_price") val totalPrice: Int,     // 总价格
    @SerializedName("goods_unique_id") val goodsUniqueId: String // 商品唯一标识
)
