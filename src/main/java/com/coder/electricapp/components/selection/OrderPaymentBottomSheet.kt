/*
 * Shows a bottom-sheet dialog with an order's repair address, fault and price breakdown, a
 * payment-method choice and a pay button. While shown, it fetches the order detail for `orderId`
 * through `ServiceOrderRepository` into local state. Until that detail arrives, every field falls
 * back to empty text, zero prices and the caller's `totalPrice`. The private `AddressInfo`,
 * `FaultAndMediaRow` and `PaymentMethodSelector` composables only render the values the sheet
 * passes down. The pay button builds "pay" parameters with `OrderActionUtils` and runs the action;
 * success notifies the caller and closes the sheet, while failure only shows a toast.
 */
package com.coder.electricapp.components.selection

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.coder.electricapp.R
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.ui.theme.faultReportTextDark
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.partsItemBackgroundGray
import com.coder.electricapp.ui.theme.tabGray
import com.coder.electricapp.ui.theme.white
import com.coder.electricapp.utils.OrderActionUtils

// 订单支付弹窗：先拉取订单详情，根据总价展示并调用支付接口
@Composable
fun OrderPaymentBottomSheet(
    show: Boolean,
    orderId: Int,
    totalPrice: Double,
    ids: List<String> = listOf("id"),
    onFaultClick: () -> Unit = {},
    onPaySuccess: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    // Returning before any `remember` runs means the remembered state below leaves composition
    // while hidden, so each time the sheet is shown again it starts with a null detail and fetches
    // afresh.
    if (!show) return
    val context = LocalContext.current
    // Stays null until the fetch succeeds; every value read from it further down has a fallback
    // for that case.
    var orderDetail by remember { mutableStateOf<OrderDetailResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on `orderId`, so the fetch runs when the sheet enters composition and again if
    // `orderId` changes while it is shown; the error callback only clears the loading flag and
    // leaves whatever detail was already held.
    LaunchedEffect(orderId) {
        isLoading = true
        // A new repository is built from the current context on every run of the effect.
        val repo = ServiceOrderRepository(context)
        repo.getOrderDetail(orderId, { detail ->
            orderDetail = detail
            isLoading = false
        }, { _ ->
            isLoading = false
        })
    }

    // With `usePlatformDefaultWidth` set to false, the content can span the whole window; back
    // press and a tap outside both route to `onDismiss`.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // The backdrop click uses its own interaction source with no indication, so tapping the
        // dimmed area dismisses the sheet without a ripple.
        val dimInteractionSource = remember { MutableInteractionSource() }
        // The full-window Box supplies the 0.51-alpha black dim and pins its child to the bottom
        // edge, which makes the content behave as a bottom sheet.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.51f))
                .clickable(
                    interactionSource = dimInteractionSource,
                    indication = null,
                    onClick = onDismiss
                ),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The state starts hidden and targets visible, so the enter animation plays once
            // when the dialog opens. The sheet slides up from its own full height while fading in.
            AnimatedVisibility(
                visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
                enter = slideInVertically(
                    initialOffsetY = { it }
                ) + fadeIn(),
                exit = slideOutVertically(
                    targetOffsetY = { it }
                ) + fadeOut()
            ) {
                // The no-op clickable on the sheet consumes taps on it, so they never reach the
                // backdrop's dismiss handler behind it.
                val sheetInteractionSource = remember { MutableInteractionSource() }
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = 35.dp, topEnd = 35.dp))
                        .clickable(
                            interactionSource = sheetInteractionSource,
                            indication = null,
                            onClick = {}
                        ),
                    color = white
                ) {
                    // The 33dp horizontal and 22dp vertical padding frame every section stacked
                    // below.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 33.dp, vertical = 22.dp)
                    ) {
                        Text(
                            text = "订单详情",
                            color = faultReportTextDark,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.padding(bottom = 24.dp)
                        )
                        // Each missing piece (no detail yet, no `userInfo` or no `addressInfo`)
                        // becomes an empty string, which `AddressInfo` then hides or skips rather
                        // than printing "null".
                        val (name, phone, address) = orderDetail?.let { detail ->
                            Triple(
                                detail.userInfo?.name ?: "",
                                detail.userInfo?.phone ?: "",
                                detail.addressInfo?.address ?: ""
                            )
                        } ?: Triple("", "", "")
                        AddressInfo(name = name, phone = phone, address = address)
                        Spacer(modifier = Modifier.height(24.dp))
                        // Prices shown before the detail loads are 0.00; for example, `basePrice`
                        // and `goodsPrice` both render as "￥0.00".
                        val basePrice = orderDetail?.basePrice?.toDouble() ?: 0.0
                        val goodsPrice = orderDetail?.goodsPrice?.toDouble() ?: 0.0
                        // The server's total wins once loaded, otherwise the caller's `totalPrice`
                        // is shown; with a null detail and `totalPrice` = 12.5 the amount reads
                        // "￥12.50".
                        val displayTotal = orderDetail?.totalPrice?.toDouble() ?: totalPrice
                        val faultName = orderDetail?.faultInfo?.name ?: ""
                        // Both prices are formatted here to two decimals, so a value of 3.456
                        // arrives in the row as "￥3.46".
                        FaultAndMediaRow(
                            faultInfoName = faultName,
                            basePriceText = "￥${String.format("%.2f", basePrice)}",
                            goodsPriceText = "￥${String.format("%.2f", goodsPrice)}",
                            onClick = onFaultClick
                        )
                        Spacer(modifier = Modifier.height(20.dp))
                        // Holds its own selection state; no value flows back out of it into this
                        // sheet.
                        PaymentMethodSelector()
                        Spacer(modifier = Modifier.height(20.dp))
                        // `SpaceBetween` puts the amount column at the left edge and the pay
                        // button at the right edge.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Column {
                                Text(
                                    text = "需支付",
                                    color = faultReportTextDark,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Light
                                )
                                Text(
                                    text = "￥${String.format("%.2f", displayTotal)}",
                                    color = faultReportTextDark,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            // The click lambda is rebuilt only when one of these keys changes, so
                            // passing a fresh `onPaySuccess` or `onDismiss` lambda on every
                            // recomposition rebuilds it each time.
                            val onPayClick = remember(ids, orderId, context, onPaySuccess, onDismiss) {
                                {
                                    // `ids` defaults to `listOf("id")` when the caller gives none,
                                    // and that default is what gets sent with the order id.
                                    val actionParams = OrderActionUtils.createOrderActionParams("pay", ids, orderId)
                                    // On success the toast shows, then `onPaySuccess` runs before
                                    // `onDismiss`, so the caller learns of the payment before the
                                    // sheet closes. On error only a toast appears and the sheet
                                    // stays open, so the user can press the button again.
                                    OrderActionUtils.executeOrderAction(
                                        context,
                                        method = "pay",
                                        params = actionParams,
                                        onSuccess = {
                                            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                                            onPaySuccess()
                                            onDismiss()
                                        },
                                        onError = {
                                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                                        }
                                    )
                                }
                            }
                            // Every press of the button calls the action again; nothing here
                            // blocks a repeat tap while a request is in progress.
                            Button(
                                onClick = onPayClick,
                                modifier = Modifier.height(49.dp),
                                shape = RoundedCornerShape(4.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = greenPrimary)
                            ) { Text(text = "立即支付") }
                        }
                        // Bottom spacing keeps the button clear of the sheet's lower edge.
                        Spacer(modifier = Modifier.height(20.dp))
                    }
                }
            }
        }
    }
}

// 地址信息行：电动车 icon + 用户信息
@Composable
private fun AddressInfo(
    name: String,
    phone: String,
    address: String
) {
    // Shows the section header over a row made of the vehicle icon tile and the user's text lines.
    Column {
        Text(
            text = "报修地址",
            color = faultReportTextDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        Row(verticalAlignment = Alignment.Top) {
            // The 47dp tile has a 12dp rounded gray background and centres a 24dp icon inside it.
            Box(
                modifier = Modifier
                    .size(47.dp)
                    .background(color = partsItemBackgroundGray, shape = RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The tint forces the drawable to black whatever colours it was drawn with.
                Icon(
                    painter = painterResource(R.drawable.ic_electric_vehicle),
                    contentDescription = "电动车",
                    modifier = Modifier.size(24.dp),
                    tint = Color.Black
                )
            }
            Spacer(modifier = Modifier.width(16.dp))
            Column {
                // An empty name adds no line at all, so the phone or address moves up to the first
                // line.
                if (name.isNotEmpty()) {
                    Text(name, color = faultReportTextDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
                // Phone and address are joined by a newline with empty ones dropped: an empty
                // phone with address "A" gives just "A", and both present give two lines.
                val secondary = listOfNotNull(
                    phone.takeIf { it.isNotEmpty() },
                    address.takeIf { it.isNotEmpty() }
                ).joinToString("\n")
                // The 17sp line height sets the spacing between the phone and address lines.
                Text(
                    text = secondary,
                    color = faultReportTextDark,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Light,
                    lineHeight = 17.sp
                )
            }
        }
    }
}

// 报修故障 + 相关照片/视频/配件（可点击）
@Composable
private fun FaultAndMediaRow(
    faultInfoName: String,
    basePriceText: String,
    goodsPriceText: String,
    onClick: () -> Unit
) {
    // Lays out two rows: the fault label with its optional name and base price, and the clickable
    // media link with the goods price.
    Column {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "报修故障",
                    color = faultReportTextDark,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                // The fault name appears in green beside the label only when it is non-empty, so a
                // missing fault leaves just the label.
                if (faultInfoName.isNotEmpty()) {
                    Text(
                        text = faultInfoName,
                        color = greenPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            // Sits on the right of the first row through `SpaceBetween`, aligned with the goods
            // price below it.
            Text(
                text = basePriceText,
                color = faultReportTextDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The whole second row is the tap target for `onClick`, the sheet's `onFaultClick`, and it
        // keeps the default ripple, unlike the backdrop and the sheet surface.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "相关照片/视频/配件",
                    color = tabGray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The ">" is plain text acting as a chevron and carries the same grey as the label
                // beside it.
                Text(text = ">", color = tabGray, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }
            Text(
                text = goodsPriceText,
                color = faultReportTextDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// 微信/支付宝支付方式选择，单选
@Composable
private fun PaymentMethodSelector() {
    // The choice is stored as a string key, "wechat" or "alipay", and starts as "wechat" each time
    // the selector enters composition.
    var selected by remember { mutableStateOf("wechat") }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The row's own click and its radio button both set the same key, so tapping anywhere on
        // the card selects that method.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF3F6F9), RoundedCornerShape(12.dp))
                .clickable { selected = "wechat" }
                .padding(16.dp)
        ) {
            RadioButton(
                selected = selected == "wechat",
                onClick = { selected = "wechat" },
                colors = RadioButtonDefaults.colors(selectedColor = greenPrimary)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // `Color.Unspecified` turns off tinting so the icon keeps its own colours.
            Icon(
                painter = painterResource(R.drawable.ic_wechat),
                contentDescription = "微信支付",
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "微信支付",
                color = faultReportTextDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
        // This card mirrors the WeChat one and differs only in the "alipay" key, the icon and the
        // label.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF3F6F9), RoundedCornerShape(12.dp))
                .clickable { selected = "alipay" }
                .padding(16.dp)
        ) {
            RadioButton(
                selected = selected == "alipay",
                onClick = { selected = "alipay" },
                colors = RadioButtonDefaults.colors(selectedColor = greenPrimary)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(R.drawable.ic_alipay),
                contentDescription = "支付宝",
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "支付宝",
                color = faultReportTextDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
