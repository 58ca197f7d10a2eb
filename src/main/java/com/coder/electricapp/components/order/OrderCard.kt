/*
 * Renders one order as a card and routes its action buttons to an activity, a bottom sheet or a
 * server request. OrderCard reads an OrderData and draws, from top to bottom, the title with its
 * status tags, the description, the address and price, the repair date, an optional user row,
 * extra tags and the action buttons. It keeps local state for a confirm dialog, a payment sheet
 * and a rating sheet. A button click first goes to onActionClick, then opens a screen, opens a
 * sheet with that button's params, or stores a deferred handleOrderAction call that runs only
 * after confirmation. Requests are built and sent through OrderActionUtils, and results come back
 * through onActionDone or onActionError.
 */
package com.coder.electricapp.components.order

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amap.api.maps.model.LatLng
import com.coder.electricapp.R
import com.coder.electricapp.activity.NavigationActivity
import com.coder.electricapp.activity.RelatedMediaActivity
import com.coder.electricapp.activity.RepairQuoteActivity
import com.coder.electricapp.api.model.OrderActionsResponse
import com.coder.electricapp.components.label.StatusLabel
import com.coder.electricapp.components.selection.OrderPaymentBottomSheet
import com.coder.electricapp.components.selection.RatingBottomSheet
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.mapServiceTextColor
import com.coder.electricapp.ui.theme.tabGray
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.white
import com.coder.electricapp.utils.LocationUtils
import com.coder.electricapp.utils.OrderActionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Everything shown comes from orderData, and the caller hears about results only through the
 * callbacks. onActionDone fires after a successful payment, comment or confirmed action.
 * onActionError gets the error text when a comment or confirmed action fails.
 */
@Composable
fun OrderCard(
    orderData: OrderData,
    onCardClick: () -> Unit = {},
    onActionClick: (String, List<String>) -> Unit = { _, _ -> },
    onActionDone: () -> Unit = {},
    onActionError: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The context is used to start activities and show toasts, and it is handed to
    // OrderActionUtils and handleOrderAction.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Dialog state: showGenericDialog controls whether the dialog is visible. pendingDialogAction
    // holds the deferred call built by the clicked button. dialogSubmitting disables both dialog
    // buttons from confirm until that call reports success or error.
    var showGenericDialog by remember { mutableStateOf(false) }
    var pendingDialogAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    var dialogSubmitting by remember { mutableStateOf(false) }
    // The params of the clicked pay or comment button are stored next to the flag that opens its
    // sheet. Each sheet therefore works with the params from the most recent click on that method.
    var showPaymentSheet by remember { mutableStateOf(false) }
    var paymentParams by remember { mutableStateOf<List<String>>(emptyList()) }
    var showRatingSheet by remember { mutableStateOf(false) }
    var commentParams by remember { mutableStateOf<List<String>>(emptyList()) }

    // 解析订单ID与订单价格
    val orderId = orderData.id
    // Only the full-width yen sign is removed before parsing. For example, "￥150" becomes 150.0
    // and "￥12.5 " becomes 12.5. Any text that still fails to parse, such as a price using a
    // different currency sign, gives 0.0 to the payment sheet.
    val orderPrice = orderData.price.replace("￥", "").trim().toDoubleOrNull() ?: 0.0

    // 订单支付底部弹层
    OrderPaymentBottomSheet(
        show = showPaymentSheet,
        orderId = orderId,
        totalPrice = orderPrice,
        ids = paymentParams,
        onFaultClick = {
            val intent = RelatedMediaActivity.createIntent(context, orderData.id.toString())
            context.startActivity(intent)
        },
        onPaySuccess = {
            onActionDone()
        },
        onDismiss = {
            showPaymentSheet = false
        }
    )

    // The payment sheet above is composed on every pass and shows itself only while
    // showPaymentSheet is true; its onDismiss is what clears that flag. Padding comes before
    // clickable in the modifier chain, so the 20dp by 8dp margin around the card does not react to
    // taps. Taps inside the card but outside the buttons go to onCardClick.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clickable { onCardClick() },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = white),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // 标题行（可能有标签）
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The title takes only the width it needs, so the status tags sit right after it.
                // The weighted spacer at the end of the row takes up any width that is left, which
                // keeps everything aligned to the left.
                Text(
                    text = orderData.title,
                    color = mapServiceTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,

                    modifier = Modifier.wrapContentWidth()
                )

                // On submit, this sheet combines the rating, issues and description with the
                // params saved from the clicked "comment" button. Either outcome closes the sheet
                // before the caller is notified.
                RatingBottomSheet(
                    visible = showRatingSheet,
                    onDismiss = { showRatingSheet = false },
                    onSubmit = { rating, issues, description ->
                        val params = OrderActionUtils.createOrderActionParams(
                            buttonMethod = "comment",
                            buttonParams = commentParams,
                            orderId = orderData.id,
                            additionalParams = OrderActionUtils.OrderActionAdditionalParams(
                                commentStar = rating,
                                commentItems = issues,
                                commentRemark = description
                            )
                        )
                        OrderActionUtils.executeOrderAction(
                            context = context,
                            method = "comment",
                            params = params,
                            onSuccess = { _ -> showRatingSheet = false; onActionDone() },
                            onError = { e -> showRatingSheet = false; onActionError(e) }
                        )
                    }
                )
                // 状态标签行（如果有）
                if (orderData.statusTags.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // The tags wrap onto new lines inside the FlowRow when they run past the width
                    // left after the title.
                    StatusTagsRow(
                        statusTags = orderData.statusTags,
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 描述
            Text(
                text = orderData.description,
                color = tabGray,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )

            Spacer(modifier = Modifier.height(12.dp))

            // 地址和价格
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The address side has weight 1f, so a long address wraps within the left part
                // while the price keeps its single line on the right. The spacer that follows
                // keeps at least 12dp between the two.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_topbar_location),
                        contentDescription = "位置",
                        tint = textBlack,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = orderData.address,
                        color = textBlack,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 20.sp,
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                // The price is shown as the raw server string, not the parsed orderPrice, so the
                // currency sign stays visible.
                Text(
                    text = orderData.price,
                    color = textBlack,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 维修日期
            Text(
                text = "维修日期：${orderData.appointmentTime}",
                color = tabGray,
                fontSize = 12.sp,
            )
            // appointmentTime is inserted as it is; a value with no text leaves only the label, as
            // in the preview orders.
            Spacer(modifier = Modifier.height(12.dp))
            // 直接展示用户信息，不显示分割线
            orderData.userInfo?.let { userInfo ->
                if (userInfo.show) {
                    // The row appears only when userInfo is non-null and its show flag is true.
                    // The trailing spacer is in the same branch, so no gap is left when the row is
                    // hidden.
                    OrderUserInfoRow(
                        userInfo = userInfo,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

            }

            // 其它标签行（仅在有数据时显示）
            if (orderData.otherTags.isNotEmpty()) {
                // Unlike the status tags, these tags sit in a plain Row that does not wrap, so all
                // of them share one line.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    orderData.otherTags.forEach { tag ->
                        OtherTagComponent(data = tag)
                    }
                }

            }
            // 操作按钮（右下角）
            if (orderData.actionButtons.isNotEmpty()) {
                // The spacer and the button row exist only when there are buttons, so a card with
                // no actions ends right after its tags.
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // 按钮组
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each click reports method and params to onActionClick before the card's
                        // own handling below. The method string picks the branch: "navigation",
                        // "quote", "pay" and "comment" are handled here. Every other method goes
                        // through the confirm dialog and handleOrderAction.
                        orderData.actionButtons.forEach { button ->
                            ActionButtonComponent(
                                data = button,
                                onClick = {
                                    // 将点击事件委托给外部回调
                                    onActionClick(button.method, button.params)
                                    // 导航类按钮打开导航页面
                                    if (button.method == "navigation") {
                                        val lat = orderData.lat
                                        val lng = orderData.lng
                                        // Navigation needs both stored coordinates. If either is
                                        // null, a short toast is shown and nothing is launched.
                                        if (lat != null && lng != null) {
                                            context.startActivity(
                                                NavigationActivity.createIntent(
                                                    context = context,
                                                    startLatLng = LatLng(0.0, 0.0),
                                                    endLatLng = LatLng(lat, lng),
                                                    orderId = orderData.id.toString()
                                                )
                                            )
                                        } else {
                                            Toast.makeText(context, "缺少目的地坐标，无法导航", Toast.LENGTH_SHORT).show()
                                        }
                                    } else if (button.method == "quote") {
                                        // The quote screen gets the order id as a string, the same
                                        // form used by the navigation and media intents in this
                                        // card.
                                        val intent = RepairQuoteActivity.createIntent(context, orderId = orderData.id.toString())
                                        context.startActivity(intent)
                                    } else if (button.method == "pay") {
                                        // 从按钮的参数读取（如 alipay / ysf），并传给底部弹层
                                        paymentParams = button.params
                                        // Both writes happen in the same click, so the payment
                                        // sheet first appears with these ids already set.
                                        showPaymentSheet = true
                                    } else if (button.method == "comment") {
                                        // 从按钮的参数读取，并传给评价底部弹层
                                         commentParams = button.params
                                        // As with payment, the params are saved first. The rating
                                        // sheet's onSubmit sends them with method "comment",
                                        // together with the star rating, the chosen issues and the
                                        // remark.
                                        showRatingSheet = true
                                    } else {
                                        // 构造待执行动作，仅在确认时触发
                                        pendingDialogAction = {
                                            handleOrderAction(
                                                context = context,
                                                method = button.method,
                                                params = button.params,
                                                orderId = orderData.id,
                                                orderData = orderData,
                                                onSuccess = {
                                                    dialogSubmitting = false
                                                    onActionDone()
                                                },
                                                onError = {
                                                    dialogSubmitting = false
                                                    onActionError(it)
                                                }
                                            )
                                        }
                                        // The action does not run here. It waits in
                                        // pendingDialogAction until confirm invokes it, and cancel
                                        // or dismiss throws it away. Its callbacks reset
                                        // dialogSubmitting before notifying the caller.
                                        showGenericDialog = true
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    // 通用 AlertDialog（点击动作后弹出确认）
    if (showGenericDialog) {
        // Tapping outside the dialog or pressing back takes the same path as cancel: the dialog
        // closes and the stored action is cleared.
        AlertDialog(
            onDismissRequest = {
                showGenericDialog = false
                pendingDialogAction = null
            },
            confirmButton = {
                TextButton(onClick = {
                    // 先收起对话框，再执行动作
                    showGenericDialog = false
                    val action = pendingDialogAction
                    if (action != null) {
                        // The flag is raised before the action runs, and only the action's
                        // onSuccess or onError lowers it again. The dialog closes in the same
                        // click. If it is opened again while a request is still running, both
                        // buttons stay disabled until that request finishes.
                        dialogSubmitting = true
                        // invoke can return before the server answers; for "arrive" it only starts
                        // a coroutine. The result arrives later through the callbacks captured
                        // when the button was clicked.
                        action.invoke()
                    }
                }, enabled = !dialogSubmitting) { Text("确认") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showGenericDialog = false
                    pendingDialogAction = null
                }, enabled = !dialogSubmitting) { Text("取消") }
            },
            title = { Text("提示") },
            text = { Text("请确认是否执行该操作？") }
        )
    }

}

/**
 * 状态标签行组件
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StatusTagsRow(
    statusTags: List<StatusTagData>,
    modifier: Modifier = Modifier
) {
    // Tags are spaced 6dp apart on a line, and wrapped lines are 4dp apart.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        statusTags.forEach { tag ->
            StatusTagComponent(data = tag)
        }
    }
}

/**
 * 单个状态标签组件
 */
@Composable
private fun StatusTagComponent(
    data: StatusTagData,
    modifier: Modifier = Modifier
) {
    // Server color strings go through the platform parser. It accepts forms such as #RRGGBB,
    // #AARRGGBB and a few color names, and throws on anything else. The catch swaps in a fixed
    // default so that a bad value never stops the card from drawing.
    val bg = try { Color(android.graphics.Color.parseColor(data.bgColor)) } catch (_: Exception) { Color(0xFFFF9800) }
    // Status tags use the image-backed label style (useImage = true). Other tags and the user tag
    // use the plain style.
    val text = try { Color(android.graphics.Color.parseColor(data.textColor)) } catch (_: Exception) { Color.White }
    StatusLabel(
        text = data.name,
        backgroundColor = bg,
        textColor = text,
        modifier = modifier,
        useImage = true
    )
}

/**
 * 其它标签组件
 */
@Composable
private fun OtherTagComponent(
    data: OtherTagData,
    modifier: Modifier = Modifier
) {
    // This is the same parse-or-default pattern as the status tags, with different defaults and
    // the plain label style.
    val bg = try { Color(android.graphics.Color.parseColor(data.bgColor)) } catch (_: Exception) { Color(0xFFDEF5ED) }
    val text = try { Color(android.graphics.Color.parseColor(data.textColor)) } catch (_: Exception) { Color(0xFF00B565) }
    StatusLabel(
        text = data.name,
        backgroundColor = bg,
        textColor = text,
        useImage = false,
        modifier = modifier
    )
}

/**
 * 操作按钮组件
 * 圆角样式，支持自定义颜色
 */
@Composable
private fun ActionButtonComponent(
    data: ActionButtonData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 根据数据中的颜色值设置按钮样式
    val buttonColor = try {
        // Background, text and border colors each fall back on their own, so one bad field does
        // not reset the other two.
        Color(android.graphics.Color.parseColor(data.bgColor))
    } catch (e: Exception) {
        // 如果颜色解析失败，使用默认白色
        androidx.compose.ui.graphics.Color.White
    }

    val textColor = try {
        Color(android.graphics.Color.parseColor(data.textColor))
    } catch (e: Exception) {
        // 如果颜色解析失败，使用默认黑色
        androidx.compose.ui.graphics.Color.Black
    }

    val borderColor = try {
        Color(android.graphics.Color.parseColor(data.borderColor))
    } catch (e: Exception) {
        // 如果颜色解析失败，使用默认灰色边框
        Color(0xFFC3C3C3)
    }

    // The fixed 32dp height with no vertical content padding keeps the 12sp label centered. The
    // 16dp corner radius is half of that 32dp height, which gives fully rounded ends.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(32.dp),
        shape = RoundedCornerShape(16.dp), // 圆角设计
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = buttonColor,
            contentColor = textColor,
        ),
        border = BorderStroke(1.dp, borderColor),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
    ) {
        // The text color is set directly as well as through contentColor, so the label always uses
        // the parsed or default text color.
        Text(
            text = data.name,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            color = textColor,
        )
    }
}

/**
 * 订单用户信息行
 */
@Composable
fun OrderUserInfoRow(
    userInfo: UserInfoData,
    modifier: Modifier = Modifier
) {
    // The icon is chosen by comparing type to "user" with case ignored; any other value shows the
    // teacher icon. The icon draws with its own colors because the tint is Unspecified. The middle
    // row has weight 1f, which pushes the phone number to the right edge.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 用户/老师图标
        Icon(
            painter = painterResource(
                id = if (userInfo.type.equals("user", true)) R.drawable.ic_user else R.drawable.ic_teacher
            ),
            contentDescription = null,
            tint = androidx.compose.ui.graphics.Color.Unspecified,
            modifier = Modifier.size(18.dp)
        )

        Spacer(modifier = Modifier.width(6.dp))

        // 左侧姓名与标签
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = userInfo.name,
                color = textBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )

            // isNotBlank hides the tag when its text is empty or only whitespace.
            if (userInfo.tag.isNotBlank()) {
                Spacer(modifier = Modifier.width(8.dp))
                // The tag colors are fixed here instead of coming from userInfo, so every user tag
                // looks the same whatever its text.
                val tagBg = try {
                    Color(android.graphics.Color.parseColor("#FBF7DB"))
                } catch (_: Exception) {
                    androidx.compose.ui.graphics.Color(0xFFFBF7DB)
                }
                val tagText = try {
                    Color(android.graphics.Color.parseColor("#D39E0F"))
                } catch (_: Exception) {
                    androidx.compose.ui.graphics.Color(0xFFD39E0F)
                }
                StatusLabel(
                    text = userInfo.tag,
                    backgroundColor = tagBg,
                    textColor = tagText,
                    useImage = false,
                )
            }
        }

        // 右侧联系电话
        Text(
            text = userInfo.phone,
            color = textBlack,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Two cards share the same data and id, and only the second has a status tag, so the title row can
 * be compared with and without tags. Neither card has buttons, user info or other tags.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun OrderCardPreview() {
    ElectricAppTheme {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 封装为静态数据：只给最后一个维修单添加标签
            val demoTitle = "居家维修"
            val demoAddress = "示例省示例市示例区示例路 1栋 101"
            val demoDescription = "家里地面有积水，疑似水管漏水，无法洗浴。"
            val demoPrice = "￥150"
            val demoStatusTags = listOf(
                StatusTagData(
                    name = "维修中",
                    bgColor = "#FFF7ED",
                    textColor = "#FF6705"
                )
            )

            val demoOrders = listOf(
                OrderData(
                    title = demoTitle,
                    address = demoAddress,
                    description = demoDescription,
                    price = demoPrice,
                    appointmentTime = "",
                    statusTags = emptyList(),
                    otherTags = emptyList(),
                    actionButtons = emptyList(),
                    id = 3
                ),
                OrderData(
                    title = demoTitle,
                    address = demoAddress,
                    description = demoDescription,
                    price = demoPrice,
                    appointmentTime = "",
                    statusTags = demoStatusTags,
                    otherTags = emptyList(),
                    actionButtons = emptyList(),
                    id = 3
                )
            )

            // The cards keep OrderCard's default no-op callbacks, so nothing reaches a caller from
            // these previews.
            demoOrders.forEach { order ->
                OrderCard(orderData = order)
            }
        }
    }
}

/**
 * 统一处理订单通用操作：到达上门时先获取当前位置再下发，其余操作直接下发
 */
private fun handleOrderAction(
    context: Context,
    method: String,
    params: List<String>,
    orderId: Int,
    orderData: OrderData,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    // The outer try covers only synchronous work: building params and starting executeOrderAction,
    // or launching the coroutine for "arrive". Failures inside that coroutine are caught by its
    // own try. Methods other than "arrive" send the order's stored lat and lng, which may be null.
    try {
        // 对于需要实时定位的操作（到达上门），在下发前获取当前位置
        if (method == "arrive") {
            // A new scope on the main dispatcher runs the suspending location lookup and then
            // shows toasts on the main thread. This scope is not tied to the card's lifetime.
            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                try {
                    val location = LocationUtils.getCurrentLocation(context)
                    // A null location ends the attempt with a toast and onError. onError also
                    // resets dialogSubmitting in OrderCard, so the dialog buttons become usable
                    // again.
                    if (location == null) {
                        Toast.makeText(context, "无法获取当前位置，稍后重试", Toast.LENGTH_SHORT).show()
                        onError("无法获取当前位置")
                        return@launch
                    }
                    // The location result is split into two components, used as latitude and then
                    // longitude for the arrival request.
                    val (lat, lng) = location
                    // 创建订单操作参数（到达上门需携带经纬度）
                    val orderParams = OrderActionUtils.createOrderActionParams(
                        buttonMethod = method,
                        buttonParams = params,
                        orderId = orderId,
                        additionalParams = OrderActionUtils.OrderActionAdditionalParams(
                            lat = lat,
                            lng = lng
                        )
                    )
                    // 执行订单操作
                    OrderActionUtils.executeOrderAction(
                        context = context,
                        method = method,
                        params = orderParams,
                        onSuccess = { response: OrderActionsResponse ->
                            android.util.Log.d("OrderCard", "订单操作成功: ${response.message}")
                            Toast.makeText(context, "订单操作成功", Toast.LENGTH_SHORT).show()
                            onSuccess()
                        },
                        onError = { error: String ->
                            android.util.Log.e("OrderCard", "订单操作失败: $error")
                            onError(error)
                        }
                    )
                } catch (e: Exception) {
                    android.util.Log.e("OrderCard", "定位或下发到达异常: ${e.message}")
                    // Errors from the location lookup or from building the request are reported to
                    // the caller with their message and a display prefix.
                    onError("操作失败: ${e.message}")
                }
            }
        } else {
            // 其他操作不需要定位
            // 创建订单操作参数
            val orderParams = OrderActionUtils.createOrderActionParams(
                buttonMethod = method,
                buttonParams = params,
                orderId = orderId,
                additionalParams = OrderActionUtils.OrderActionAdditionalParams(
                    lat = orderData.lat,
                    lng = orderData.lng,
                )
            )
            // 执行订单操作
            OrderActionUtils.executeOrderAction(
                context = context,
                method = method,
                params = orderParams,
                onSuccess = { response: OrderActionsResponse ->
                    android.util.Log.d("OrderCard", "订单操作成功: ${response.message}")
                    Toast.makeText(context, "订单操作成功", Toast.LENGTH_SHORT).show()
                    onSuccess()
                },
                onError = { error: String ->
                    android.util.Log.e("OrderCard", "订单操作失败: $error")
                    onError(error)
                }
            )
        }
    } catch (e: Exception) {
        android.util.Log.e("OrderCard", "订单操作异常: ${e.message}")
        // Calling onError directly here still resets the caller's dialogSubmitting, even though no
        // request was sent.
        onError("操作失败: ${e.message}")
    }
}
