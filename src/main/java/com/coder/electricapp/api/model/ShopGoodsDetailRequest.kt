package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 商品详情请求数据模型
 */
data class ShopGoodsDetailRequest(
    @SerializedName("id")
    val id: Int
)
