/*
 * Lists the five order states, each pairing the label text shown to the user with theme background
 * and text colors, so a status label can be drawn from the enum value alone.
 */
package com.coder.electricapp.components.label

import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.orderStatusBlue
import com.coder.electricapp.ui.theme.orderStatusOrange
import com.coder.electricapp.ui.theme.orderStatusRed
import com.coder.electricapp.ui.theme.orderStatusYellow
import com.coder.electricapp.ui.theme.white

/**
 * 预定义订单状态
 */
enum class OrderStatus(
    val displayName: String,
    val backgroundColor: androidx.compose.ui.graphics.Color,
    val textColor: androidx.compose.ui.graphics.Color,
) {
    /**
     * Every entry uses white text, so only the background color tells the statuses apart.
     */
    PENDING_CONFIRM("待确认", orderStatusOrange, white),
    PENDING_SERVICE("待服务", orderStatusBlue, white),
    PENDING_PAYMENT("待支付", orderStatusRed, white),
    PENDING_REVIEW("待评价", orderStatusYellow, white),
    COMPLETED("已完成", greenPrimary, white)
}
