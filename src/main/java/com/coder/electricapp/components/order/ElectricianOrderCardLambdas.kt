/*
 * Holds fixed composable lambdas: three one-line Chinese texts shaped for a confirm dialog, and a
 * preview that renders ElectricianOrderCard from a hand-built ElectricianOrderItem. None of the
 * lambdas takes data or reads state, so each call draws the same output. Each property keeps one
 * lambda instance, created when the object is first accessed, and callers share it. In the preview
 * data, the status tag reads 待接单 while typeKey is "waiting". The accept button lists params id,
 * lat and lng, which are names of fields the same sample also sets on the item and its
 * addressInfo.
 */
package com.coder.electricapp.components.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.coder.electricapp.api.model.ActionButton
import com.coder.electricapp.api.model.ElectricianOrderItem
import com.coder.electricapp.api.model.NewOrderAddressInfo
import com.coder.electricapp.api.model.OrderFaultInfo
import com.coder.electricapp.api.model.OrderUserInfo
import com.coder.electricapp.api.model.OtherTag
import com.coder.electricapp.api.model.StatusTag

/**
 * ElectricianOrderCard 中复用的 Composable lambda 集合
 */
internal object ElectricianOrderCardLambdas {
    /**
     * A plain zero-argument composable. This is the shape Material3 AlertDialog expects for its
     * title slot, so it can be passed there directly. It draws a single Text with no style or
     * modifier, so the text takes the look of the surrounding theme and the slot it is placed in.
     */
    val confirmTitle: @Composable () -> Unit = {
        Text("确认执行此操作吗？")
    }

    /**
     * The RowScope receiver gives this the same type as the content slot of Material3 buttons such
     * as TextButton, so it can be passed there as is. It does not use the receiver: the single
     * Text needs no Row-specific modifier. A lambda without that receiver would not fit such a
     * slot.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * Sample card for previews. Every field has a fixed value, so the card renders without any
     * network data. The sample has a null appointment time, two other tags and one action
     * button. All callbacks are empty, so clicks and actions do nothing here.
     */
    val orderCardPreview: @Composable () -> Unit = {
        ElectricianOrderCard(
                ElectricianOrderItem(
                        id = 1958,
                        userId = 1,
                        ecId = 0,
                        faultInfo =
                                OrderFaultInfo(
                                        "智能电表项目",
                                        "彩票店+2电表+3开关+1视频+1图片"
                                ),
                        typeKey = "waiting",
                        statusTags =
                                listOf(
                                        StatusTag(
                                                key = 0,
                                                name = "待接单",
                                                bgColor = "#ff9800",
                                                textColor = "#ffffff"
                                        )
                                ),
                        addressInfo =
                                NewOrderAddressInfo(
                                        lat = 36.287877,
                                        lng = 120.402680,
                                        id = 9,
                                        address =
                                                "示例省示例市示例区示例路1号 示例商店"
                                ),
                        totalPrice = 0,
                        apTime = null,
                        userInfo =
                                OrderUserInfo(
                                        show = true,
                                        type = "user",
                                        name = "用户0001",
                                        tag = "",
                                        phone = "10000000001"
                                ),
                        otherTags =
                                listOf(
                                        OtherTag(
                                                name = "有故障图片/视频",
                                                bgColor = "#DEF5ED",
                                                textColor = "#00B565"
                                        ),
                                        OtherTag(
                                                name = "有选购配件",
                                                bgColor = "#FBF7DB",
                                                textColor = "#D39E0F"
                                        )
                                ),
                        actionButtons =
                                listOf(
                                        ActionButton(
                                                method = "accept",
                                                params =
                                                        listOf(
                                                                "id",
                                                                "lat",
                                                                "lng"
                                                        ),
                                                name = "接单",
                                                bgColor = "#20B25D",
                                                textColor = "#FFFFFF",
                                                borderColor = "#20B25D"
                                        )
                                )
                ),
                onClick = {
                },
                onAction = { _, _ ->
                }
        )
    }

    /**
     * Like confirmTitle, this is a receiver-less composable that fits a dialog's text slot. Its
     * message says the action cannot be undone. Nothing here checks or enforces that. This
     * property is declared after the preview, but declaration order inside the object has no
     * effect on how callers use it.
     */
    val confirmMessage: @Composable () -> Unit = {
        Text("此操作不可撤销，请确认是否继续执行。")
    }
}
