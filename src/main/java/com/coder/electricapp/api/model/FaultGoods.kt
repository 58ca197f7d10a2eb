package com.coder.electricapp.api.model

/**
 * 商品信息
 */
data class FaultGoods(
    val id: Int,                  // 商品ID
    val name: String,             // 商品名称
    val thumbs: String,           // 商品图片URL
    val price: Int,               // 商品价格
    val stock: Int,               // 商品库存
    val number: Int               // 所需数量
)
