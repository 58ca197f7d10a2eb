/*
 * Holds a preview that renders OrderDetailComponent from a hand-built OrderDetailResponse, plus
 * four fixed dialog texts. The response carries its header rows as ready-made label/value strings
 * in items. The component therefore gets status, times and amount as display text rather than
 * typed values. Both action buttons list only "id" as their param. Their method names, cancel and
 * arrive, sit beside the labels 取消 and 到达. The userInfo sample has type "ec" and a non-empty tag,
 * and finishImagesVideos is false.
 */
package com.coder.electricapp.components.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.coder.electricapp.api.model.OrderDetailActionButton
import com.coder.electricapp.api.model.OrderDetailAddressInfo
import com.coder.electricapp.api.model.OrderDetailFaultInfo
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.model.OrderDetailUserInfo

/**
 * OrderDetailComponent 中复用的 Composable lambda 集合
 */
internal object OrderDetailComponentLambdas {
    /**
     * Preview sample for the detail screen. addressInfo and ecDepartAddress share the same
     * coordinates but differ in id and address, so the two blocks show distinct values. items holds
     * four label/value pairs. The two action buttons use different colors and borders, so both
     * button styles appear.
     */
    val orderDetailPreview: @Composable () -> Unit = {
        OrderDetailComponent(
            response = OrderDetailResponse(
                id = 30,
                userId = 7,
                ecId = 5,
                faultInfo = OrderDetailFaultInfo(
                    name = "卫生间太阳能热水器漏电",
                    remark = "这个地方能详细的描述故障的具体情况"
                ),
                addressInfo = OrderDetailAddressInfo(
                    lat = 36.318525,
                    lng = 120.521097,
                    id = 28,
                    address = "示例省示例市示例区示例社区 示例面馆"
                ),
                ecDepartAddress = OrderDetailAddressInfo(
                    lat = 36.318525,
                    lng = 120.521097,
                    id = 1,
                    address = "-"
                ),
                userInfo = OrderDetailUserInfo(
                    show = true,
                    type = "ec",
                    name = "示例用户",
                    tag = "焊接与热切割作业",
                    phone = "10000000002"
                ),
                finishImagesVideos = false,
                items = listOf(
                    com.coder.electricapp.api.model.OrderDetailItem(
                        label = "订单状态",
                        value = "已出发"
                    ),
                    com.coder.electricapp.api.model.OrderDetailItem(
                        label = "下单时间",
                        value = "2025-09-03 16:11"
                    ),
                    com.coder.electricapp.api.model.OrderDetailItem(
                        label = "维修时间",
                        value = "2025-09-03 16:11"
                    ),
                    com.coder.electricapp.api.model.OrderDetailItem(
                        label = "订单金额",
                        value = "899.00"
                    )
                ),
                actionButtons = listOf(
                    OrderDetailActionButton(
                        name = "取消",
                        textColor = "#000000",
                        bgColor = "#FFFFFF",
                        method = "cancel",
                        params = listOf("id"),
                        borderColor = "#C3C3C3"
                    ),
                    OrderDetailActionButton(
                        name = "到达",
                        textColor = "#FFFFFF",
                        bgColor = "#4CAF50",
                        method = "arrive",
                        params = listOf("id"),
                        borderColor = ""
                    )
                )
            )
        )
    }

    /**
     * The RowScope receiver gives this the type of a Material3 button content slot. Only a Text is
     * drawn, and the receiver goes unused.
     */
    val confirmText: @Composable RowScope.() -> Unit = {
        Text("确认")
    }

    /**
     * This is a zero-argument composable, the shape of a dialog title slot. The same text is used
     * for the title lambdas in the other order components.
     */
    val confirmTitle: @Composable () -> Unit = {
        Text("确认执行此操作吗？")
    }

    /**
     * This matches confirmText in receiver type, so the two can label the paired buttons of one
     * dialog.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * This is a zero-argument composable for a dialog body. It only shows the warning text and
     * does not block anything itself.
     */
    val confirmMessage: @Composable () -> Unit = {
        Text("此操作不可撤销，请确认是否继续执行。")
    }
}
