/*
 * Draws the repair page title as a single Text whose background is a horizontal gradient, running
 * from the light blue on the left to the dark blue on the right.
 */
package com.coder.electricapp.components.repair

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.RepairHeaderDarkBlue
import com.coder.electricapp.ui.theme.RepairHeaderLightBlue
import com.coder.electricapp.ui.theme.White

/**
 * 维修页标题区域：蓝色渐变背景上的标题
 */
@Composable
fun RepairHeader(modifier: Modifier = Modifier) {
    // The gradient is applied before statusBarsPadding, so it also paints behind the status bar.
    // The title text is pushed below the status bar and then inset a further 20dp sideways and
    // 16dp vertically.
    Text(
        text = "故障报警",
        modifier = modifier
            .fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(RepairHeaderLightBlue, RepairHeaderDarkBlue)))
            .statusBarsPadding()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        color = White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}
