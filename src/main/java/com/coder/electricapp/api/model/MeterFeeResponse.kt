package com.coder.electricapp.api.model

/**
 * 电表费用响应
 */
data class MeterFeeResponse(
    val items: MeterFeeItems
)
