package com.coder.electricapp.api.model

/**
 * 创建订单响应数据模型
 */
data class CreateOrderResponse(
    val order_id: String? = null,
    val message: String? = null
)
