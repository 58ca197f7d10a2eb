package com.coder.electricapp.components.shop

/**
 * 商品数据类
 */
data class Product(
    val id: Int,                  // 商品ID
    val name: String,             // 商品名称
    val description: String,      // 商品描述
    val price: String,            // 商品价格
    val imageResource: Int = 0,   // 商品图片资源ID (可选)
    val imageUrl: String = "",    // 商品图片URL (可选)
    val category: String,         // 商品分类
    val saleNumber: Int = 0,      // 销售数量
    val stock: Int = 0            // 库存数量
) {
    val productId: Int get() = id
    val productName: String get() = name
}
