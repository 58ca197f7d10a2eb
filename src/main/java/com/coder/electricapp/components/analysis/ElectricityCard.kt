/*
 * Draws a rounded, colored card that summarizes electricity use for a period: a title built from
 * the day count, with the consumption figure and its unit on one row below it. Callers pass
 * preformatted strings, and the card only lays them out.
 */
package com.coder.electricapp.components.analysis

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.textDarkGray

/**
 * Both days and consumption are shown as given, with no formatting or checks. For example, days
 * "30" gives the title "30用电量", and an empty days leaves only "用电量".
 */
@Composable
fun ElectricityCard(
    days: String,
    consumption: String,
    unit: String = "kWh",
    iconRes: Int,
    containerColor: Color, // 背景颜色
    extraColor: Color,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied to the card itself, so size and outer spacing are set from
    // outside while the inner 16 dp padding stays fixed.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp), // 设置圆角
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        )
    ) {
        // The 14 sp title is drawn at full opacity, while the value below it is dimmed to 60% and
        // set at 12 sp with an 8 sp unit, so the title reads as the main label.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 用电时间
            Text(
                text = "${days}用电量", // 根据 days 生成标题
                color = textDarkGray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )

            Spacer(modifier = Modifier.height(4.dp)) // 标题和消耗之间的间距

            // 使用Row来包含消耗和单位
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 用电消耗
                Text(
                    text = consumption,
                    modifier = Modifier.alpha(0.6f), // 设置透明度
                    color = textDarkGray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )

                Spacer(modifier = Modifier.width(2.dp)) // 消耗和单位之间的间距

                // 单位
                Text(
                    text = unit,
                    modifier = Modifier.alpha(0.6f), // 设置透明度
                    color = textDarkGray,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ElectricityCardPreview() {
    ElectricAppTheme {
        // The preview shows one sample card inside the app theme: a 30-day window with 100 kWh on
        // a light blue container.
        ElectricityCard(days = "30", consumption = "100", unit = "kWh", iconRes = 1, containerColor = Color(0xFFD0E6FD), extraColor = Color(0xFF0095FF))
    }
}
