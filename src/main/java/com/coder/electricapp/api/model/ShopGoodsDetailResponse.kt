package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 商品详情响应数据模型
 */
data class ShopGoodsDetailResponse(
    @SerializedName("detail")
    val detail: GoodsDetail
)
