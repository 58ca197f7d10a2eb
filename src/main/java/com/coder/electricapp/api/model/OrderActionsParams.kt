package com.coder.electricapp.api.model

/**
 * 订单操作参数，为 null 的字段不会发送
 */
data class OrderActionsParams(
    val order_id: Int,
    val lat: Double? = null,
    val lng: Double? = null,
    val goods: List<OrderActionGoods>? = null,
    val images: List<String>? = null,
    val videos: List<String>? = null,
    val comment_star: Int? = null,
    val comment_items: List<Int>? = null,
    val comment_remark: String? = null
)
