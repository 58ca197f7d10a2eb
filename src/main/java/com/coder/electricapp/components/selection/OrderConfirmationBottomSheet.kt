/*
 * Shows a bottom sheet that summarises an order before it is submitted. Every value arrives as a
 * preformatted string and is displayed verbatim. The private ConfirmationRow lays out each
 * labelled field: label on top, value below, with an optional price at the right. The sheet's only
 * outputs are onConfirm from the button and onClose from the backdrop or back press.
 */
package com.coder.electricapp.components.selection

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.coder.electricapp.ui.theme.FaultReportTextDark
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TabGray
import com.coder.electricapp.ui.theme.White

// 确认下单弹窗：展示联系人、地址、故障服务、费用与预约时间，确认后由调用方提交订单
@Composable
fun OrderConfirmationBottomSheet(
    isOpen: Boolean,
    contactName: String,
    phoneNumber: String,
    fullAddress: String,
    serviceTitle: String,
    servicePrice: String,
    estimatedPrice: String,
    appointmentTime: String,
    onConfirm: () -> Unit,
    onClose: () -> Unit
) {
    // Nothing is composed while isOpen is false.
    if (!isOpen) return
    // The sheet stays open after confirm; the caller closes it once the order has been answered.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(true, true, false)) {
        // The backdrop is a 51% black overlay. A tap on it calls onClose without ripple, and the
        // surface below swallows taps so that presses inside the sheet do not reach it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.51f))
                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = onClose),
            contentAlignment = Alignment.BottomCenter
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 35.dp, topEnd = 35.dp))
                    .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = {}),
                color = White
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 33.dp, vertical = 22.dp)
                ) {
                    Text(
                        text = "确认下单",
                        color = FaultReportTextDark,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(bottom = 24.dp)
                    )
                    // Name and phone are joined with one space. An empty name therefore leaves a
                    // leading space before the number.
                    ConfirmationRow("联系人", "$contactName $phoneNumber")
                    ConfirmationRow("报修地址", fullAddress)
                    // Only the service row passes a price, so it is the only row with a
                    // right-aligned amount.
                    ConfirmationRow("报修故障", serviceTitle, servicePrice)
                    ConfirmationRow("预约时间", appointmentTime)
                    Spacer(modifier = Modifier.height(8.dp))
                    // SpaceBetween pins the estimate block to the left edge and the button to the
                    // right edge.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column {
                            Text(text = "预估费用", color = FaultReportTextDark, fontSize = 14.sp, fontWeight = FontWeight.Light)
                            // estimatedPrice is shown exactly as given. Any currency sign or
                            // decimals must already be in the string.
                            Text(text = estimatedPrice, color = FaultReportTextDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        }
                        // The button only forwards the tap to onConfirm and does not change isOpen
                        // itself.
                        Button(
                            onClick = onConfirm,
                            modifier = Modifier.height(49.dp),
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary)
                        ) {
                            Text(text = "确认下单", color = White, fontSize = 16.sp)
                        }
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }
            }
        }
    }
}

// 一行：左侧标题，下方内容，右侧可选价格
@Composable
private fun ConfirmationRow(label: String, value: String, price: String? = null) {
    // Every row adds 16dp below itself, which sets the spacing between the four fields.
    Column(modifier = Modifier.padding(bottom = 16.dp)) {
        Text(text = label, color = TabGray, fontSize = 14.sp)
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            // weight(1f) measures the value after the price. A long value wraps onto more lines
            // instead of pushing the price off the right edge.
            Text(text = value, color = FaultReportTextDark, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            // With a null price the value takes the full width.
            if (price != null) {
                Text(text = price, color = FaultReportTextDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
