/*
 * Renders a parts-selection card with a title, a fixed subtitle, and a bordered area holding a
 * quantity-editable part item plus an add-part button. PartsSelectionComponent owns the part count
 * as remembered state, derives a total from a fixed unit price, and reports the formatted total
 * upward through onPartsPriceChanged. PartsSelectionArea holds no state: it receives the count and
 * passes quantity edits and button clicks back to the parent. isDisabled removes the add button
 * entirely, while readOnly keeps it visible but not clickable and also blocks count changes.
 */
package com.coder.electricapp.components.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.formLabelGray
import com.coder.electricapp.ui.theme.partsItemTextDark
import com.coder.electricapp.ui.theme.partsSelectionBorderGray
import com.coder.electricapp.ui.theme.partsSelectionTextGray
import com.coder.electricapp.ui.theme.textBlack

// 配件选择组件
@Composable
fun PartsSelectionComponent(
    modifier: Modifier = Modifier,
    title: String = "更换配件",
    readOnly: Boolean = false,
    isDisabled: Boolean = false,
    onClick: () -> Unit = {},
    onPartsPriceChanged: (String) -> Unit = {}
) {
    // 管理配件数量的状态
    var currentPartCount by remember { mutableIntStateOf(1) }
    
    // 单价
    val unitPrice = 500.0
    // The total is recomputed on every recomposition from the count, e.g. a count of 3 gives 3 ×
    // 500.0 = 1500.0, which the effect below formats as "1500.00" after the escaped prefix
    // character. Because the effect also runs on first composition, the parent receives 500.00 for
    // the initial count of 1.
    val totalPrice = currentPartCount * unitPrice
    
    // 使用LaunchedEffect确保每次总价变化时都调用回调
    LaunchedEffect(totalPrice) {
        // 格式化totalPrice为货币格式，保留两位小数
        onPartsPriceChanged("\uffe5${String.format("%.2f", totalPrice)}")
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(color = Color.White) // 不透明白色背景
            .padding(20.dp), // 整体padding
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 配件选择标题
        Text(
            text = title,
            color = partsItemTextDark,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // 从商城选择配件
        Text(
            text = "从商城选择配件",
            color = textBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // Both callbacks are wrapped so that, when readOnly is set, count changes and add clicks
        // are dropped before they reach the local state or the caller's onClick.
        PartsSelectionArea(
            hasParts = true,
            partCount = currentPartCount,
            readOnly = readOnly,
            isDisabled = isDisabled,
            onCountChanged = { newCount ->
                if (!readOnly) {
                    // Writing the state triggers recomposition, which recomputes totalPrice and
                    // relaunches the keyed effect only when the new total differs from the
                    // previous one.
                    currentPartCount = newCount
                }
            },
            onClick = {
                if (!readOnly) {
                    onClick()
                }
            }
        )

        Spacer(modifier = Modifier.height(16.dp)) // footer 和 partsitem 之间的 gap
    }
}

/**
 * The defaults of partCount 0 and hasParts false apply only when it is called without arguments;
 * the parent passes every parameter explicitly.
 */
@Composable
private fun PartsSelectionArea(
    hasParts: Boolean = false,
    partCount: Int = 0,
    readOnly: Boolean = false,
    isDisabled: Boolean = false,
    onCountChanged: (Int) -> Unit = {},
    onClick: () -> Unit = {}
) {
    // The background and border use the same 14dp rounded shape, so the white fill stays inside
    // the outline's corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(14.dp)
            )
            .border(
                width = 1.dp,
                color = partsSelectionBorderGray,
                shape = RoundedCornerShape(14.dp)
            )
            .padding(8.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // 配件列表显示
            if (hasParts) {
                // readOnly is forwarded to the item as disabled, but isDisabled is not, so
                // isDisabled affects only the add button below.
                PartsItem(
                    modifier = Modifier.fillMaxWidth(),
                    quantity = partCount,
                    disabled = readOnly,
                    onQuantityChange = onCountChanged
                )
                // Both branches end with the same 12dp gap, so the add button sits at the same
                // distance below whatever content precedes it.
                Spacer(modifier = Modifier.height(12.dp)) // 配件列表和添加按钮之间的间距
            } else {
                // 空状态，显示一个占位
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                    contentAlignment = Alignment.Center
                ) {

                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // 添加配件按钮
            if (!isDisabled) {
                // clickable is applied before padding, so the touch target spans the full width
                // including the 8dp vertical padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !readOnly) { onClick() }
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AddIcon()
                    Spacer(modifier = Modifier.size(8.dp))
                    Text(
                        text = "配件",
                        color = formLabelGray,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

@Composable
private fun AddIcon() {
    // The tint recolors the drawable to the theme gray, and the icon is fixed at 30dp regardless
    // of the drawable's intrinsic size.
    Icon(
        painter = painterResource(id = R.drawable.ic_add_circle),
        contentDescription = "添加配件",
        modifier = Modifier.size(30.dp),
        tint = partsSelectionTextGray
    )
}

/**
 * The preview uses all defaults, so it shows an editable card with the add button visible and a
 * count of 1.
 */
@Preview(showBackground = true)
@Composable
fun PartsSelectionComponentPreview() {
    ElectricAppTheme {
        PartsSelectionComponent()
    }
}
