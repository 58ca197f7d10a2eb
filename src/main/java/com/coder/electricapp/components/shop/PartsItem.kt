/*
 * Draws a shopping-cart card for one part: an image, a one-line title, an "x N" quantity line, the
 * price, and a minus/count/plus stepper on the right. PartsItem owns the quantity as local state,
 * seeded from quantity. QuantityController holds no state: it reads count and requests count − 1
 * or count + 1 through onValueChange. PartsItem then stores that value and reports it to
 * onQuantityChange. QuantityButton draws each 30dp step button. The disabled flag is checked at
 * every layer, so while it is set no change reaches the state or the callback.
 */
package com.coder.electricapp.components.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.Black
import com.coder.electricapp.ui.theme.BlackTransparent50
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.PartsItemBackgroundGray
import com.coder.electricapp.ui.theme.PartsItemOverlayDark
import com.coder.electricapp.ui.theme.PartsItemShadowExtraLight
import com.coder.electricapp.ui.theme.PartsItemShadowLight
import com.coder.electricapp.ui.theme.PartsItemTextDark

/**
 * 配件购物车项卡片
 *
 * @param modifier 修饰符
 * @param title 配件标题
 * @param price 配件价格
 * @param imageRes 配件图片资源
 * @param quantity 初始数量
 * @param disabled 是否禁用数量操作
 * @param onQuantityChange 数量变化回调
 */
@Composable
fun PartsItem(
    modifier: Modifier = Modifier,
    title: String = "威胜三相四线电表DTS343-3家用远程...",
    price: String = "￥500.00",
    imageRes: Int = R.drawable.img_meter1,
    quantity: Int = 1,
    disabled: Boolean = false,
    onQuantityChange: (Int) -> Unit = {}
) {
    // remember has no key, so quantity is read only on first composition. If the caller later
    // passes a different quantity, count is not reset; the card keeps its own tally.
    var count by remember { mutableIntStateOf(quantity) }

    // The image and the stepper have fixed widths. The info column's weight(1f) gives it whatever
    // width is left, and maxLines = 1 limits the title to one line inside that space.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(PartsItemBackgroundGray, RoundedCornerShape(15.dp))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 配件图片
        Image(
            painter = painterResource(imageRes),
            contentDescription = "配件图片",
            modifier = Modifier
                .size(87.dp, 60.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )

        // 配件信息列
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 标题
            Text(
                text = title,
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )

            // 数量和价格行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 数量
                Text(
                    text = "x $count",
                    color = PartsItemOverlayDark,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )

                // 价格
                Text(
                    text = price,
                    color = PartsItemTextDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // 数量控制器
        QuantityController(
            count = count,
            disabled = disabled,
            onValueChange = {
                if (!disabled) {
                    // The local state is written before the caller is told. Both the "x N" text
                    // and the stepper read this count, so they update even if the caller ignores
                    // the callback.
                    count = it
                    onQuantityChange(it)
                }
            }
        )
    }
}

/**
 * 数量控制器
 *
 * @param count 当前数量
 * @param disabled 是否禁用
 * @param onValueChange 数量变化回调
 */
@Composable
private fun QuantityController(
    count: Int,
    disabled: Boolean = false,
    onValueChange: (Int) -> Unit
) {
    // The stepper lays out as [-] [count] [+], with 15dp between the pieces.
    Row(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 减少按钮
        QuantityButton(
            onClick = {
                if (count > 0 && !disabled) {
                    // Decrementing stops at zero. For example, at count 1 a tap sends 0; after
                    // that, enabled is false and the minus button ignores clicks. The card stays
                    // on screen at a count of 0.
                    onValueChange(count - 1)
                }
            },
            enabled = count > 0 && !disabled
        ) {
            Box(
                modifier = Modifier.size(12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The bar dims only when count is 0. Being disabled does not change the bar's
                // colour; only the button background lightens.
                Box(
                    modifier = Modifier
                        .width(9.dp)
                        .height(2.dp)
                        .background(
                            if (count > 0) Black else BlackTransparent50,
                            RoundedCornerShape(1.dp)
                        )
                )
            }
        }

        // 数量显示
        Box(
            modifier = Modifier.width(30.dp),
            contentAlignment = Alignment.Center
        ) {
            // The count sits in a 30dp box, the same width as the buttons. Short numbers therefore
            // centre without moving the buttons beside them.
            Text(
                text = "$count",
                fontSize = 13.sp,
                color = Color.Black,
                fontWeight = FontWeight.SemiBold
            )
        }

        // 增加按钮
        QuantityButton(
            onClick = {
                if (!disabled) {
                    // No upper limit is applied here; each tap sends one more than the current
                    // count.
                    onValueChange(count + 1)
                }
            },
            enabled = !disabled
        ) {
            // Unlike the minus sign, which is drawn as a bar, this glyph is text, so its colour
            // and size come from the ambient text style.
            Text("+")
        }
    }
}

/**
 * 数量按钮
 *
 * @param onClick 点击回调
 * @param enabled 是否可用
 * @param content 按钮内容
 */
@Composable
private fun QuantityButton(
    onClick: () -> Unit,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // When enabled is false, clickable ignores taps, and the lighter background shows that state.
    // Each caller's onClick also re-checks its own condition before acting.
    Box(
        modifier = Modifier
            .size(30.dp)
            .background(
                if (enabled) PartsItemShadowLight else PartsItemShadowExtraLight,
                RoundedCornerShape(8.dp)
            )
            .clickable(
                enabled = enabled,
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * The preview uses every default: the sample title, the sample price, img_meter1, and a quantity
 * of 1 with the stepper enabled.
 */
@Preview
@Composable
fun PartsItemPreview() {
    // The theme supplies the ambient text style for the one Text that sets no style of its own,
    // the "+" glyph.
    ElectricAppTheme {
        PartsItem()
    }
}
