package com.coder.electricapp.api.model

import com.coder.electricapp.components.shop.Product
import com.google.gson.annotations.SerializedName

data class GoodsItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("thumbs")
    val thumbs: List<String>,
    @SerializedName("price")
    val price: Int,
    @SerializedName("stock")
    val stock: Int,
    @SerializedName("sale_number")
    val saleNumber: Int? = null
) {
    // 将GoodsItem转换为UI中使用的Product
    fun toProduct(category: String): Product {
        // A missing sale_number becomes 0 and no thumbs gives an empty imageUrl, so Product
        // never gets null; price passes as integer text.
        return Product(
            id = id,
            name = name,
            description = "库存: $stock",
            price = price.toString(),
            imageUrl = thumbs.firstOrNull() ?: "",
            category = category,
            saleNumber = saleNumber ?: 0,
            stock = stock
        )
    }
}
