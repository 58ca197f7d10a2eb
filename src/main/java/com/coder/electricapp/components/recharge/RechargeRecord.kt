package com.coder.electricapp.components.recharge

/**
 * 充值记录
 */
data class RechargeRecord(
    val date: String,      // 充值日期
    val amount: String    // 充值金额
)
