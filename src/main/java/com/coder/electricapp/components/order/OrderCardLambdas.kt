/*
 * Holds the dialog texts and button labels for OrderCard, plus a preview that draws one card from
 * a literal OrderData. Unlike the electrician item, OrderData takes price and appointment time as
 * already-formatted strings. Its tags also carry no key. The preview has two status tags, two
 * other tags and one cancel button, so each list renders with a sample entry.
 */
package com.coder.electricapp.components.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * OrderCard 中复用的 Composable lambda 集合
 */
internal object OrderCardLambdas {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons. The Text inside does
     * not use it.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * This has the same receiver type as cancelText, so the two labels can fill the two buttons of
     * one dialog.
     */
    val confirmText: @Composable RowScope.() -> Unit = {
        Text("确认")
    }

    /**
     * Arrangement.Top and Alignment.Start are Column's default values. Wrapping the card this way
     * lays it out exactly as a bare Column would.
     */
    val orderCardPreview: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only onCardClick is passed, and it is an empty block, so tapping the card in the
            // preview does nothing.
            OrderCard(
                OrderData(
                    id = 26,
                    title = "卫生间太阳能热水器漏电",
                    description = "这个地方能详细的描述故障的具体情况,这个地方能详细的描述故障的具体情况",
                    address = "示例工业园2号 示例公司办公楼",
                    price = "￥50.00",
                    appointmentTime = "2025-04-15 10:45:55",
                    statusTags = listOf(
                        StatusTagData(
                            name = "待接单",
                            bgColor = "#ff9800",
                            textColor = "#ffffff"
                        ),
                        StatusTagData(
                            name = "紧急",
                            bgColor = "#ff4444",
                            textColor = "#ffffff"
                        )
                    ),
                    otherTags = listOf(
                        OtherTagData(
                            "有故障图片",
                            bgColor = "#DEF5ED",
                            textColor = "#00B565"
                        ),
                        OtherTagData(
                            "有选购配件",
                            bgColor = "#FBF7DB",
                            textColor = "#D39E0F"
                        )
                    ),
                    actionButtons = listOf(
                        ActionButtonData(
                            "取消", "#FFFFFF", "#000000",
                            borderColor = "#C3C3C3", method = "cancel", params = listOf("id")
                        ),
                    )
                ), onCardClick = {}
            )

        }
    }

    /**
     * A receiver-less composable, which is the shape of a dialog title slot.
     */
    val confirmTitle: @Composable () -> Unit = {
        Text("确认执行此操作吗？")
    }

    /**
     * This is the message that accompanies confirmTitle.
     */
    val confirmMessage: @Composable () -> Unit = {
        Text("此操作不可撤销，请确认是否继续执行。")
    }
}
