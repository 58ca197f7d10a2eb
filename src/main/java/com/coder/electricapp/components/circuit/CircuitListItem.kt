/*
 * Renders one list row for a line-detection record: a header row with the remark, an
 * online/offline tag, an optional demo tag and a date range, then a waveform with a caption laid
 * over its bottom. CircuitListItem turns two integer fields of the item into flags and passes them
 * down. isOnline picks StatusTag's colours and text and also sets whether the waveform is drawn as
 * active. isDemo decides whether DemoTag is added at all. The two tags share the same 4dp rounded
 * background and padding, so they match side by side.
 */
package com.coder.electricapp.components.circuit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.api.model.LineDetectionItem
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.circuitTimeRangeGray
import com.coder.electricapp.ui.theme.demoLabelBackground
import com.coder.electricapp.ui.theme.demoLabelText
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.offlineBackgroundColor
import com.coder.electricapp.ui.theme.offlineTextColor
import com.coder.electricapp.ui.theme.toggleTabGreenBackground

import kotlin.text.take

@Composable
fun CircuitListItem(
    item: LineDetectionItem,
    modifier: Modifier = Modifier,
) {
    // Only a status of exactly 1 counts as online; 0 or any other code shows the offline tag and
    // an inactive waveform.
    val isOnline = item.status == 1
    // The demo tag appears only when demo is exactly 1; every other value hides it.
    val isDemo = item.demo == 1
    
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 上半部：tag组件、备注、时间范围
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 备注文本 - 字号14，粗体500
            Text(
                text = item.remark,
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            
            Spacer(modifier = Modifier.width(15.dp))
            
            // 在线/离线状态tag
            StatusTag(isOnline = isOnline)
            
            // 演示标签（仅在 demo==1 时展示）
            if (isDemo) {
                // The gap sits inside the condition, so no stray 8dp space is left after the
                // status tag when the demo tag is hidden.
                Spacer(modifier = Modifier.width(8.dp))
                DemoTag()
            }
            
            // 左侧tag和右侧time range由左到右排列，中间用spacer填充
            Spacer(modifier = Modifier.weight(1f))
            
            // 时间范围
            val timeRange = "${item.createdAt.take(10)} - ${item.updatedAt.take(10)}"
            // take(10) keeps at most the first ten characters of createdAt and updatedAt, so a
            // longer timestamp is cut to its leading part and a shorter one is shown whole instead
            // of failing.
            Text(
                text = timeRange,
                color = circuitTimeRangeGray,
                fontSize = 10.sp,
            )
        }
        
        // 中部：电流波形
        Spacer(modifier = Modifier.height(5.dp))
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The first entry of the first group is the only data drawn, and it is null when
            // either list is empty. The label is drawn by the overlaid Box below, and 220.0 is a fixed scale top.
            CircuitWaveform(
                modifier = Modifier.fillMaxWidth(),
                height = 78,
                isActive = isOnline,
                data = item.realTime.yGroup.firstOrNull()?.firstOrNull()?.data,
                baseline = 220.0,
            )
            
            // 底部居中label
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .align(Alignment.BottomCenter),
            ) {
                // The label is centred inside a full-width box anchored to the bottom of the
                // stack, and that box's 8dp vertical padding lifts the text above the waveform's
                // lower edge.
                Text(
                    text = "实时电流数据",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.Black,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun StatusTag(
    isOnline: Boolean,
    modifier: Modifier = Modifier
) {
    // All three values switch on the same flag, so the background, text colour and wording always
    // agree.
    val backgroundColor = if (isOnline) toggleTabGreenBackground else offlineBackgroundColor
    val textColor = if (isOnline) greenPrimary else offlineTextColor
    val statusText = if (isOnline) "在线" else "离线"
    
    // The caller's modifier is applied before the background, so any outer padding it adds stays
    // outside the coloured shape, while the 6dp by 1dp padding stays inside it.
    Box(
        modifier = modifier
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(4.dp)
            )
            .padding(
                horizontal = 6.dp,// 左右间距 6
                vertical = 1.dp  // 上下间距 1
            )
    ) {
        Text(
            text = statusText,
            color = textColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
private fun DemoTag(modifier: Modifier = Modifier) {
    // This uses the same shape and padding as StatusTag, but its colours and text are fixed
    // because it has no state.
    Box(
        modifier = modifier
            .background(
                color = demoLabelBackground,
                shape = RoundedCornerShape(4.dp)
            )
            .padding(
                horizontal = 6.dp,
                vertical = 1.dp
            )
    ) {
        Text(
            text = "演示",
            color = demoLabelText,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Preview(showBackground = true)
@Composable
fun CircuitListItemPreview() {
    // The theme wraps an empty body, so this preview draws nothing from the composables above.
    ElectricAppTheme {
        // 这里可以添加预览数据
    }
}
