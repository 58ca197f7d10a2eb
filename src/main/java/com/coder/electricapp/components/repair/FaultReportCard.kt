/*
 * Shows a white, flat, bordered card with a prompt that a fault can be handled by finding an
 * electrician, and a green "report fault" button on the right. The card keeps no state: a button
 * click is passed straight to the caller's onClick, which defaults to doing nothing.
 */
package com.coder.electricapp.components.repair

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.ui.theme.CardBorderGray
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextDarkGray
import com.coder.electricapp.ui.theme.White

/**
 * 故障上报快捷入口卡片
 */
@Composable
fun FaultReportCard(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The border modifier uses the same 12 dp rounded shape as the card, so the outline follows
    // the corners. Zero elevation leaves the border as the only edge.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, CardBorderGray, RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The text has weight(1f), so it takes all width the button does not use and wraps there.
        // The button keeps its own size at the right end, 16 dp from the text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧文字
            Text(
                text = "根据您的故障可以寻找电工解决",
                modifier = Modifier.weight(1f),
                color = TextDarkGray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            )

            // 右侧按钮
            Button(
                onClick = onClick,
                modifier = Modifier.padding(start = 16.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = GreenPrimary
                )
            ) {
                // The button only shows this label. Its click runs the onClick passed into the
                // card.
                Text(text = "故障上报")
            }
        }
    }
}

/**
 * The preview draws the card in the app theme with 16 dp padding on a light background, using a
 * no-op click handler.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF7F8FC, name = "æ•…éšœä¸ŠæŠ¥å¡ç‰‡é¢„è§ˆ")
@Composable
fun FaultReportCardPreview() {
    ElectricAppTheme {
        Box(modifier = Modifier.padding(16.dp)) {
            FaultReportCard(
                onClick = { }
            )
        }
    }
}
