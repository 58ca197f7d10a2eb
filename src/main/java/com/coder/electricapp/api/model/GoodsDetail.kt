package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 商品详情数据类
 */
data class GoodsDetail(
    @SerializedName("id")
    val id: Int,
    @SerializedName("category_id")
    val categoryId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Int,
    @SerializedName("thumbs")
    val thumbs: List<String>,
    @SerializedName("sale_number")
    val saleNumber: Int,
    @SerializedName("sku")
    val sku: String?,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("sort")
    val sort: Int,
    @SerializedName("stock")
    val stock: Int,
    @SerializedName("content")
    val content: String,
    @SerializedName("device_id")
    val deviceId: Int
)
