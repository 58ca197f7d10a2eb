/*
 * Draws one electrician order card and runs the actions its buttons ask for. The API item is first
 * turned into OrderData by ElectricianOrderUtils.convertToOrderData, and every row, tag and button
 * is rendered from that result. Colours arrive as strings and each falls back to a fixed colour
 * when it can't be parsed. A button click always goes to onAction first and is then dispatched on
 * its method: navigation, quote and finish start activities, and pay opens the payment sheet. Any
 * other method is held as a pending lambda behind a confirm dialog, and on confirm it runs
 * handleOrderAction, which reports back through onPaymentSuccess or onError.
 */
package com.coder.electricapp.components.order

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.activity.NavigationActivity
import com.coder.electricapp.activity.RelatedMediaActivity
import com.coder.electricapp.activity.RepairFinishActivity
import com.coder.electricapp.api.model.ElectricianOrderItem
import com.coder.electricapp.components.label.StatusLabel
import com.coder.electricapp.components.selection.OrderPaymentBottomSheet
import com.coder.electricapp.ui.theme.*
import com.coder.electricapp.utils.ElectricianOrderUtils
import com.coder.electricapp.utils.LocationUtils
import com.coder.electricapp.utils.OrderActionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 电工师傅端订单卡片组件
 * 完全动态渲染，根据API数据渲染UI
 * 
 * @param orderItem 电工订单数据
 * @param onClick 卡片点击回调
 * @param onAction 操作按钮点击回调
 * @param onPaymentSuccess 支付或订单操作成功回调
 * @param onError 错误回调
 * @param modifier 修饰符
 */
@Composable
fun ElectricianOrderCard(
    orderItem: ElectricianOrderItem,
    onClick: () -> Unit = {},
    onAction: (String, List<String>) -> Unit = { _, _ -> },
    onPaymentSuccess: () -> Unit = {},
    onError: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // This one context is used for starting activities, showing toasts, reading location and
    // converting the order, so every one of those calls follows the host it belongs to.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // showDialog and pendingDialogAction work as a pair: a click stores the action and then raises
    // the flag. Dismiss or cancel clears both, while confirm lowers the flag and runs the action.
    var showDialog by remember { mutableStateOf(false) }
    var pendingDialogAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Disables the confirm button and switches its label while an action runs. It is set true just
    // before the pending lambda is invoked and set false again only in the success and error
    // callbacks passed to handleOrderAction.
    var isProcessing by remember { mutableStateOf(false) }
    // paymentParams is written before showPaymentSheet turns true, so the sheet receives the
    // clicked pay button's params as ids when it opens.
    var showPaymentSheet by remember { mutableStateOf(false) }
    var paymentParams by remember { mutableStateOf<List<String>>(emptyList()) }

    // The sheet is always composed, and show controls whether it shows. Dismissing only
    // resets the flag and leaves paymentParams in place.
    OrderPaymentBottomSheet(
        show = showPaymentSheet,
        orderId = orderItem.id,
        totalPrice = orderItem.totalPrice.toDouble(),
        ids = paymentParams,
        onFaultClick = {
            val intent = RelatedMediaActivity.createIntent(
                context = context,
                orderId = orderItem.id.toString()
            )
            context.startActivity(intent)
        },
        onPaySuccess = onPaymentSuccess,
        onDismiss = { showPaymentSheet = false }
    )

    // 将电工订单数据转换为统一的OrderData格式
    val orderData = ElectricianOrderUtils.convertToOrderData(orderItem, context)

    // Starts as a placeholder. Because the effect below assigns a new value only after its
    // calculation finishes, an earlier distance stays on screen while a recalculation is under
    // way.
    var distanceText by remember { mutableStateOf("计算中...") }

    // 计算并显示地址与当前位置的距离
    LaunchedEffect(orderItem.id, orderItem.addressInfo) {
        // The effect restarts, cancelling any earlier run, whenever the order id or addressInfo
        // changes. A null address skips the location lookup and shows a fixed message straight
        // away.
        val address = orderItem.addressInfo
        if (address == null) {
            distanceText = "地址信息不完整"
            return@LaunchedEffect
        }
        // Any exception from the distance calculation is reduced to a fixed "distance unknown"
        // text rather than reaching the caller.
        try {
            val text = LocationUtils.calculateDistanceToTarget(
                context = context,
                targetLatitude = address.lat,
                targetLongitude = address.lng
            )
            distanceText = text
        } catch (e: Exception) {
            distanceText = "距离未知"
        }
    }

    // Tapping anywhere on the card calls onClick. The action buttons inside handle their own taps
    // and call their own onClick instead.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape( 8.dp),
        colors = CardDefaults.cardColors(
            containerColor = White
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // 第一行：标题 + Tags
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 标题
                Text(
                    text = orderData.title,
                    color = MapServiceTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.wrapContentWidth()
                )
                
                // 状态标签
                if (orderData.statusTags.isNotEmpty()) {
                    // This gap is added only when there are tags, so a title without tags has
                    // nothing trailing after it.
                    Spacer(modifier = Modifier.width(8.dp))
                    StatusTagsRow(
                        tags = orderData.statusTags,
                    )
                }
                
                Spacer(modifier = Modifier.weight(1f))
                
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // 第二行：描述
            Text(
                text = orderData.description,
                color = TabGray,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
            
            Spacer(modifier = Modifier.height(12.dp))
            
            // 第三行：位置 + 价格
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This inner row takes the width left over once the price is measured. A long
                // address therefore wraps inside it rather than pushing the single-line price out
                // of the row.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 位置图标
                    Icon(
                        painter = painterResource(id = R.drawable.ic_topbar_location),
                        contentDescription = "位置",
                        modifier = Modifier.size(16.dp),
                        tint = TextBlack
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // 地址 + 距离
                    Text(
                        text = "${orderData.address} ($distanceText)",
                        color = TextBlack,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 20.sp
                    )
                }
                
                Spacer(modifier = Modifier.width(12.dp))
                
                // 价格
                Text(
                    text = orderData.price,
                    color = TextBlack,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // 第四行：维修日期
            Text(
                text = "维修日期：${orderData.appointmentTime}",
                color = TabGray,
                fontSize = 12.sp
            )
            
            Spacer(modifier = Modifier.height(12.dp))
            
            // 第五行：发布人信息（如果存在）
            orderData.userInfo?.let { userInfo ->
                if (userInfo.show == true) {
                    // Reached only when userInfo is non-null and show is exactly true, so a null
                    // show hides the row. The spacer sits inside the same check, so a hidden row
                    // leaves no extra gap.
                    OrderUserInfoRow(userInfo = userInfo)
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }

            // 第六行：其他标签
            if (orderData.otherTags.isNotEmpty()) {
                // Unlike StatusTagsRow, which uses FlowRow, this plain Row does not wrap, so every
                // other-tag stays on a single line.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Other Tags
                    orderData.otherTags.forEach { tag ->
                        OtherTagComponent(tag = tag)
                    }
                }
            }

            // 操作按钮
            if (orderData.actionButtons.isNotEmpty()) {
                // The top spacing is added only when buttons exist, so a card without buttons ends
                // right after the tags.
                Spacer(modifier = Modifier.height(8.dp))
                // The outer row fills the width and uses End arrangement, which pushes the inner,
                // tightly packed button row to the right edge.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.End,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // For every button, onAction(method, params) runs before the
                        // method-specific branch. The parent callback therefore sees pay, quote,
                        // navigation and finish clicks as well as confirmed ones.
                        orderData.actionButtons.forEach { button ->
                            ActionButtonComponent(
                                button = button,
                                onClick = {
                                    // 调用原有的onAction回调
                                    onAction(button.method, button.params)
                                    
                                    // 处理导航操作
                                    if (button.method == "navigation") {
                                        // 使用订单数据中的目的地坐标
                                        val destinationLat = orderData.lat
                                        val destinationLng = orderData.lng
                                        
                                        // Both order coordinates are needed to build the
                                        // destination; if either is null, a toast is shown and
                                        // nothing is started. The start point is passed as the
                                        // literal pair 0.0, 0.0.
                                        if (destinationLat != null && destinationLng != null) {
                                            // 要导航的位置是目的地
                                            val destination = com.amap.api.maps.model.LatLng(destinationLat, destinationLng)
                                            
                                            // 创建导航Intent，起点传入默认值
                                            val intent = NavigationActivity.createIntent(
                                                context = context,
                                                startLatLng = com.amap.api.maps.model.LatLng(0.0, 0.0),
                                                endLatLng = destination,
                                                orderId = orderData.id.toString()
                                            )
                                            context.startActivity(intent)
                                        } else {
                                            Toast.makeText(context, "缺少目的地坐标，无法导航", Toast.LENGTH_SHORT).show()
                                        }
                                    } else if (button.method == "quote") {
                                        // 处理报价操作，跳转到RepairQuoteActivity，传递订单ID
                                        val intent = com.coder.electricapp.activity.RepairQuoteActivity.createIntent(
                                            context = context,
                                            orderId = orderData.id.toString()
                                        )
                                        // Quote opens RepairQuoteActivity with only the order id,
                                        // converted to a string.
                                        context.startActivity(intent)
                                    } else if (button.method == "pay") {
                                        // Only the params are stored here. The sheet itself takes
                                        // the order id and total price straight from orderItem.
                                        paymentParams = button.params
                                        showPaymentSheet = true
                                    } else if (button.method == "finish") {
                                        // The button params are copied into an ArrayList because
                                        // createEditIntent takes that type, and the order id is
                                        // passed as a string.
                                        val intent = RepairFinishActivity.createEditIntent(
                                            context = context,
                                            orderId = orderData.id.toString(),
                                            buttonParams = ArrayList(button.params)
                                        )
                                        context.startActivity(intent)
                                    } else {
                                        // 存储待执行的操作，并弹出确认框
                                        pendingDialogAction = {
                                            handleOrderAction(
                                                context = context,
                                                method = button.method,
                                                params = button.params,
                                                orderId = orderData.id,
                                                orderData = orderData,
                                                onSuccess = {
                                                    isProcessing = false
                                                    onPaymentSuccess()
                                                },
                                                onError = { error ->
                                                    isProcessing = false
                                                    onError(error)
                                                }
                                            )
                                        }
                                        // Every method not handled above, for example "arrive", is
                                        // deferred. The lambda captures this button's method and
                                        // params plus the current orderData, and it runs only when
                                        // the dialog is confirmed.
                                        showDialog = true
                                    }
                                }
                            )
                        }
                    }
                }
            }
            
        }
    }
    // 简单提示弹窗
    if (showDialog) {
        // onDismissRequest fires on a back press or an outside tap and throws away the pending
        // action, so nothing runs unless confirm is pressed.
        AlertDialog(
            onDismissRequest = {
                showDialog = false
                pendingDialogAction = null
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialog = false
                        pendingDialogAction?.let {
                            // showDialog is already false at this point, so the dialog closes as
                            // the action starts. pendingDialogAction itself is not cleared; the
                            // next deferred click overwrites it.
                            isProcessing = true
                            it.invoke()
                        }
                    },
                    enabled = !isProcessing
                ) { Text(if (isProcessing) "处理中..." else "确认") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showDialog = false
                        pendingDialogAction = null
                    },
                    content = ElectricianOrderCardLambdas.cancelText
                )
            },
            title = { Text("提示") },
            text = { Text("确定要执行此操作吗？") }
        )
    }
}


/**
 * 状态标签组件 - 支持多行显示
 * 根据API返回的name和颜色显示
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StatusTagsRow(
    tags: List<StatusTagData>,
    modifier: Modifier = Modifier
) {
    // FlowRow wraps the status tags onto further lines when they don't fit beside the title, with
    // 6dp gaps between tags and 4dp gaps between lines.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        tags.forEach { tag ->
            StatusTagComponent(tag = tag)
        }
    }
}


/**
 * 单个状态标签组件
 */
@Composable
private fun StatusTagComponent(
    tag: StatusTagData,
    modifier: Modifier = Modifier
) {
    // 使用StatusLabel组件，带边框样式
    val bgColor = try {
        // parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and some colour names. A
        // malformed or missing string throws, and the catch substitutes the fallback, so "#FF0000"
        // gives red while "abc" gives the orange default.
        Color(android.graphics.Color.parseColor(tag.bgColor))
    } catch (e: Exception) {
        Color(0xFFFF9800) // 默认橙色背景
    }
    
    val textColor = try {
        Color(android.graphics.Color.parseColor(tag.textColor))
    } catch (e: Exception) {
        Color.White // 默认白色文字
    }
    
    // Status tags pass useImage = true, while other-tags pass false. That flag is the only
    // difference between the two kinds of StatusLabel call.
    StatusLabel(
        text = tag.name,
        backgroundColor = bgColor,
        textColor = textColor,
        useImage = true,
        modifier = modifier
    )
}

/**
 * 其他标签组件
 */
@Composable
private fun OtherTagComponent(
    tag: OtherTagData,
    modifier: Modifier = Modifier
) {
    // 使用StatusLabel组件，不带边框样式
    val bgColor = try {
        // Same parse-or-fallback rule as for status tags, but with a light green background and
        // green text as the defaults.
        Color(android.graphics.Color.parseColor(tag.bgColor))
    } catch (e: Exception) {
        Color(0xFFDEF5ED) // 默认浅绿色背景
    }
    
    val textColor = try {
        Color(android.graphics.Color.parseColor(tag.textColor))
    } catch (e: Exception) {
        Color(0xFF00B565) // 默认绿色文字
    }
    
    StatusLabel(
        text = tag.name,
        backgroundColor = bgColor,
        textColor = textColor,
        useImage = false,
        modifier = modifier
    )
}

/**
 * 操作按钮组件
 * 根据API返回的名称、颜色等动态渲染
 */
@Composable
private fun ActionButtonComponent(
    button: ActionButtonData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 解析颜色
    val bgColor = try {
        // Each of the three button colours falls back on its own: white background, black text and
        // a grey border, so one bad string doesn't affect the other two.
        Color(android.graphics.Color.parseColor(button.bgColor))
    } catch (e: Exception) {
        Color.White
    }
    
    val textColor = try {
        Color(android.graphics.Color.parseColor(button.textColor))
    } catch (e: Exception) {
        Color.Black
    }
    
    val borderColor = try {
        Color(android.graphics.Color.parseColor(button.borderColor))
    } catch (e: Exception) {
        Color(0xFFC3C3C3) // 默认边框颜色
    }
    
    // 使用OutlinedButton实现边框按钮
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(32.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = bgColor,
            contentColor = textColor
        ),
        border = BorderStroke(1.dp, borderColor),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
    ) {
        // The text colour is set explicitly to the same value given as contentColor in
        // outlinedButtonColors.
        Text(
            text = button.name,
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * 预览组件
 */
@Preview(showBackground = true)
@Composable
fun ElectricianOrderCardPreview() {
    // The preview renders only the theme wrapper with empty content, because no sample order is
    // built here.
    ElectricAppTheme {
        // 这里需要创建模拟数据来预览
    }
}


/**
 * Sends a confirmed order action to OrderActionUtils. For "arrive" the extra lat/lng is the
 * device's current position, read inside a coroutine; every other method sends the order's own
 * coordinates synchronously. Each path ends in onSuccess or onError, which the card uses to reset
 * isProcessing.
 */
private fun handleOrderAction(
    context: Context,
    method: String,
    params: List<String>,
    orderId: Int,
    orderData: OrderData, // 订单数据
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    // This outer catch covers exceptions thrown synchronously, either from the non-arrive path or
    // while launching the coroutine. Failures inside the launched arrive coroutine happen after
    // this function has returned, so the inner catch handles them.
    try {
        when (method) {
            "arrive" -> {
                // 到达订单需要定位获取当前坐标，放到协程里进行
                val scope = CoroutineScope(Dispatchers.Main)
                // A new Main-dispatcher scope is created on each call and is not tied to the
                // composition, so the arrival request keeps running even after the card leaves the
                // screen.
                scope.launch {
                    try {
                        // A null location result shows a toast and calls onError, so isProcessing
                        // is reset even though no request was sent.
                        val coords = LocationUtils.getCurrentLocation(context)
                        if (coords == null) {
                            Toast.makeText(context, "无法获取当前位置，稍后重试", Toast.LENGTH_SHORT).show()
                            onError("无法获取当前位置")
                            return@launch
                        }
                        // The location result is destructured into latitude first and longitude
                        // second, and the two are passed on as the additional params.
                        val (lat, lng) = coords
                        val orderActionParams = OrderActionUtils.createOrderActionParams(
                            buttonMethod = method,
                            buttonParams = params,
                            orderId = orderId,
                            additionalParams = OrderActionUtils.OrderActionAdditionalParams(
                                lat = lat,
                                lng = lng
                            )
                        )
                        // On success the response's message is logged, a toast is shown, and
                        // onSuccess is called; at the card, that clears isProcessing and triggers
                        // onPaymentSuccess.
                        OrderActionUtils.executeOrderAction(
                            context = context,
                            method = method,
                            params = orderActionParams,
                            onSuccess = {
                                Log.d("ElectricianOrderCard", "订单操作成功: ${it.message}")
                                Toast.makeText(context, "订单操作成功", Toast.LENGTH_SHORT).show()
                                onSuccess()
                            },
                            onError = {
                                Log.e("ElectricianOrderCard", "订单操作失败: $it")
                                onError(it)
                            }
                        )
                    } catch (e: Exception) {
                        // Any exception from the location lookup or the request inside the
                        // coroutine reaches onError with its message added after a fixed prefix.
                        Log.e("ElectricianOrderCard", "定位或下发到达异常: ${e.message}")
                        onError("操作失败: ${e.message}")
                    }
                }
            }
            else -> {
                // 其他方法使用订单的经纬度作为目的地坐标
                val orderActionParams = OrderActionUtils.createOrderActionParams(
                    buttonMethod = method,
                    buttonParams = params,
                    orderId = orderId,
                    additionalParams = OrderActionUtils.OrderActionAdditionalParams(
                        lat = orderData.lat, // 使用订单的纬度作为目的地纬度
                        lng = orderData.lng // 使用订单的经度作为目的地经度
                    )
                )
                // Same success and error handling as the arrive path, except that it runs without
                // a coroutine and uses the order's destination coordinates.
                OrderActionUtils.executeOrderAction(
                    context = context,
                    method = method,
                    params = orderActionParams,
                    onSuccess = {
                        Log.d("ElectricianOrderCard", "订单操作成功: ${it.message}")
                        Toast.makeText(context, "订单操作成功", Toast.LENGTH_SHORT).show()
                        onSuccess()
                    },
                    onError = {
                        Log.e("ElectricianOrderCard", "订单操作失败: $it")
                        onError(it)
                    }
                )
            }
        }
    } catch (e: Exception) {
        // A synchronous failure is logged and passed on with the same prefix as the coroutine
        // path, so the caller gets one message format from both paths.
        Log.e("ElectricianOrderCard", "订单操作异常: ${e.message}")
        onError("操作失败: ${e.message}")
    }
}
