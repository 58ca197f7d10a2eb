package com.coder.electricapp.api.model

/**
 * 商品信息
 */
data class OrderGoods(
    val goods_id: Int,
    val goods_num: Int
)
