/*
 * Renders small colored status tags in Compose. StatusLabel draws its text either over a tinted
 * drawable shape or inside a clipped rounded box filled with a color, depending on useImage.
 * OrderStatusLabel takes the text and both colors from an OrderStatus and hands them to
 * StatusLabel. The preview shows every status in both styles, one row per style. No state is kept,
 * so each label is rebuilt from its arguments on every recomposition.
 */
package com.coder.electricapp.components.label

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Both colors come from the caller. The caller's modifier is applied to the outer Box in either
 * branch, so any size or padding it sets wraps the whole tag.
 */
@Composable
fun StatusLabel(
    text: String,
    backgroundColor: Color,
    textColor: Color,
    useImage: Boolean = false,
    modifier: Modifier = Modifier
) {
    // In the text branch, clip comes before background so the fill takes the 3.dp rounded corners.
    // Padding comes after background, so the colored area includes the 8.dp by 2.dp inner space
    // around the text.
    if (useImage) {
        // This Box grows to the larger of the drawable at its own size and the padded text, so a
        // long text can be wider than the shape. The tint recolors one drawable with each status's
        // color.
        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            // 背景图片
            Image(
                painter = painterResource(id = R.drawable.bg_status_label_shape),
                contentDescription = null,
                colorFilter = ColorFilter.tint(backgroundColor)
            )
            // 文字
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 2.dp, vertical = 2.dp),
                color = textColor,
                fontSize = 8.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
            )
        }
    } else {
        // 文本
        Box(
            modifier = modifier
                .wrapContentWidth()
                .clip(RoundedCornerShape(3.dp))
                .background(backgroundColor)
                .padding(horizontal = 8.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center
        ) {
            // With line height at 1em and font padding removed, the text is about as tall as its
            // font. At default font scale the tag is roughly 10 + 2 + 2 = 14 dp high.
            Text(
                text = text,
                color = textColor,
                fontSize = 10.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                style = androidx.compose.ui.text.TextStyle(
                    lineHeight = 1.0.em, // 设置行高为字体大小的1倍，完全紧凑
                    platformStyle = androidx.compose.ui.text.PlatformTextStyle(
                        includeFontPadding = false // 移除预留字体边距
                    )
                )
            )
        }
    }
}

/**
 * 订单状态标签组件
 * 
 * @param status 订单状态对象
 * @param useImage 是否使用背景图片，默认为false
 * @param modifier 修饰符
 */
@Composable
fun OrderStatusLabel(
    status: OrderStatus,
    useImage: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Every field is passed through unchanged, and useImage defaults to false like StatusLabel's.
    StatusLabel(
        text = status.displayName,
        backgroundColor = status.backgroundColor,
        textColor = status.textColor,
        useImage = useImage,
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun StatusLabelPreview() {
    ElectricAppTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("文本样式:")
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // values() gives each OrderStatus entry in declaration order, so this row holds
                // one text-style label per status.
                OrderStatus.values().forEach { status ->
                    OrderStatusLabel(
                        status = status,
                        useImage = false
                    )
                }
            }
            
            Text("图片样式:")
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The same entries are drawn again with the image style, so each status can be
                // compared across the two styles.
                OrderStatus.values().forEach { status ->
                    OrderStatusLabel(
                        status = status,
                        useImage = true
                    )
                }
            }
        }
    }
}
