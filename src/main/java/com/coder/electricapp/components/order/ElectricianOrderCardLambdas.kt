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
     * Kept as a val in an object, so one lambda instance is created and reused. Passing the same
     * instance each time keeps this argument unchanged across recompositions.
     */
    val confirmTitle: @Composable () -> Unit = {
        Text("确认执行此操作吗？")
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
     * directly as a button's content.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * Sample card for previews. Every field has a fixed value, so the card renders without any
     * network data. The sample has a null pickingList, one empty and one filled masked phone, two
     * number tags and one action button, so the card gets a null, an empty and a multi-item case
     * to render. All callbacks are empty, so clicks and actions do nothing here.
     */
    val orderCardPreview: @Composable () -> Unit = {
        ElectricianOrderCard(
                ElectricianOrderItem(
                        orderType = 1,
                        orderSource = 1,
                        bizType = 0,
                        faultInfo =
                                OrderFaultInfo(
                                        "智能电表项目",
                                        "彩票店+2电表+3开关+1视频+1图片"
                                ),
                        phase = "waiting",
                        statusTags =
                                listOf(
                                        StatusTag(
                                                type = 0,
                                                name = "待接单",
                                                bgColor = "#ff9800",
                                                fontColor = "#ffffff"
                                        )
                                ),
                        addrInfo =
                                NewOrderAddressInfo(
                                        addrLat = 36.287877,
                                        addrLng = 120.402680,
                                        addrId = 9,
                                        addrDetail =
                                                "示例省示例市示例区示例路1号 示例商店"
                                ),
                        createTime = 1958,
                        pickingList = null,
                        userInfo =
                                OrderUserInfo(
                                        isRelation = true,
                                        userName = "user",
                                        addrTitle = "用户0001",
                                        phone1Mask = "",
                                        phone2Mask = "10000000001"
                                ),
                        numberTag =
                                listOf(
                                        OtherTag(
                                                text = "有故障图片/视频",
                                                bgColor = "#DEF5ED",
                                                fontColor = "#00B565"
                                        ),
                                        OtherTag(
                                                text = "有选购配件",
                                                bgColor = "#FBF7DB",
                                                fontColor = "#D39E0F"
                                        )
                                ),
                        actionBtns =
                                listOf(
                                        ActionButton(
                                                key = "accept",
                                                keyData =
                                                        listOf(
                                                                "id",
                                                                "lat",
                                                                "lng"
                                                        ),
                                                text = "接单",
                                                color = "#20B25D",
                                                textColor = "#FFFFFF",
                                                borderColor = "#20B25D"
                                        )
                                )
                ),
                onOrderClick = {
                },
                onActionClick = { _, _ ->
                },
                onPhoneClick = {
                },
                onQualificationActivationAction = {}
        )
    }

    /**
     * A plain () -> Unit without a row scope, unlike the button labels. The wording says the
     * action cannot be undone, so keep it for actions that really cannot be reversed. The same
     * text is repeated in the other lambda objects, so a wording change must be made in each of
     * them.
     */
    val confirmMessage: @Composable () -> Unit = {
        Text("此操作不可撤销，请确认是否继续执行。")
    }
}
