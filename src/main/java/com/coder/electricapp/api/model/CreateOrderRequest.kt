package com.coder.electricapp.api.model

/**
 * 创建订单请求数据模型
 */
data class CreateOrderRequest(
    val remark: String,
    val address_id: Int,
    val fault_id: Int,
    val goods: List<OrderGoods>,
    val images: List<String>,
    val videos: List<String>,
    val ap_time: String
)
