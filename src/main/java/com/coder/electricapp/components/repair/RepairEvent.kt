package com.coder.electricapp.components.repair

/**
 * All flags default to false, so callers may leave them out.
 */
data class RepairEvent(
    val id: String,
    val time: String,           // 事件时间
    val date: String,           // 事件日期
    val description: String,    // 事件描述
    val amount: String,         // 价格
    val status: RepairEventStatus, // 状态
    val hasPartsReplacement: Boolean = false, // 是否含配件更换
    val hasWarranty: Boolean = false,   // 是否保修
    val showPayment: Boolean = false,   // 是否显示支付
    val showControls: Boolean = false   // 是否显示操作
)
