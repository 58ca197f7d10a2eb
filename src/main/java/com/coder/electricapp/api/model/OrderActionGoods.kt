/*
 * Pairs a goods id with its quantity and an optional unique id that defaults to null.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class OrderActionGoods(
    @SerializedName("goods_id")
    val goodsId: Int,
    @SerializedName("goods_num")
    val goodsNum: Int,
    @SerializedName("goods_unique_id")
    val goodsUniqueId: String?=null
)
