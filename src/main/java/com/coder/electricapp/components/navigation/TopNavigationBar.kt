/*
 * Builds a white top bar from three parts: a round back button, a single-line centred title, and
 * an optional row of action buttons. TopNavigationBar lays out the row and hands each ActionButton
 * to the private TopNavigationActionButton. That helper picks an icon source, a text colour and a
 * background from the button's nullable fields, falling back to defaults. It can also overlay a
 * red badge in the top-right corner.
 */
package com.coder.electricapp.components.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.FormBackgroundGray
import com.coder.electricapp.ui.theme.IconBadgeRed
import com.coder.electricapp.ui.theme.TextDarkGray
import com.coder.electricapp.ui.theme.White

/**
 * 顶部导航栏
 *
 * @param title 标题
 * @param onBackClick 返回按钮点击事件
 * @param actions 右侧操作按钮
 * @param modifier 修饰符
 */
@Composable
fun TopNavigationBar(
    title: String,
    onBackClick: () -> Unit = {},
    actions: List<ActionButton> = emptyList(),
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain. Padding or size passed in therefore applies
    // outside the white background and the 20dp/12dp inner padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(White)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 返回按钮
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(21.dp))
                .background(FormBackgroundGray)
                .clickable { onBackClick() },
            contentAlignment = Alignment.Center
        ) {
            // The 42dp box with a 21dp corner radius is a full circle, and the 16dp icon sits in
            // its centre.
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = "返回",
                modifier = Modifier.size(16.dp),
                tint = Color.Black
            )
        }

        Spacer(modifier = Modifier.width(16.dp))

        // 标题
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.width(16.dp))

        // 右侧操作按钮；没有时留出与返回按钮同宽的位置，使标题居中
        if (actions.isEmpty()) {
            // The balance is exact only for an empty list or one icon-only 42dp action. With two
            // such actions the right side is 42 + 8 + 42 = 92dp. The title's centre then moves
            // left by (92 - 42) / 2 = 25dp.
            Spacer(modifier = Modifier.width(42.dp))
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Actions are drawn in list order, left to right, 8dp apart.
                actions.forEach { action ->
                    TopNavigationActionButton(action)
                }
            }
        }
    }
}

/**
 * 单个操作按钮：图标或文字，右上角可带角标
 */
@Composable
private fun TopNavigationActionButton(action: ActionButton) {
    // The minimum size is 42 by 42 with 12dp side padding. An 18dp icon alone gives 18 + 24 =
    // 42dp, so the button stays a circle. Text makes it wider, and the 21dp radius turns it into a
    // pill. The click target is set before the padding, so the whole pill responds to taps.
    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = 42.dp, minHeight = 42.dp)
            .clip(RoundedCornerShape(21.dp))
            .background(action.backgroundColor ?: FormBackgroundGray)
            .clickable { action.onClick() }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tint applies to whichever icon is drawn; black is used when the action gives
            // none.
            val tint = action.tint ?: Color.Black
            // icon (an ImageVector) wins over iconResId when both are set. When both are null no
            // icon is drawn and the button shows text only.
            when {
                action.icon != null -> Icon(
                    imageVector = action.icon,
                    contentDescription = action.contentDescription,
                    modifier = Modifier.size(18.dp),
                    tint = tint
                )
                action.iconResId != null -> Icon(
                    painter = painterResource(id = action.iconResId),
                    contentDescription = action.contentDescription,
                    modifier = Modifier.size(18.dp),
                    tint = tint
                )
            }
            if (action.text != null) {
                // The 4dp gap is added only when an icon was actually drawn, so text-only buttons
                // have no leading space.
                if (action.icon != null || action.iconResId != null) {
                    Spacer(modifier = Modifier.width(4.dp))
                }
                // An explicit textColor wins. Otherwise the text is white on a custom background
                // and dark grey on the default grey one.
                Text(
                    text = action.text,
                    color = action.textColor
                        ?: if (action.backgroundColor != null) White else TextDarkGray,
                    fontSize = 14.sp
                )
            }
        }
        // Reading the badge into a local lets the null check and the uses below refer to the same
        // value.
        val badge = action.badge
        if (badge != null && badge.shouldShow) {
            // The badge is aligned to the top-right corner of the button box. It is at least an
            // 8dp circle and grows to fit a number.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .defaultMinSize(minWidth = 8.dp, minHeight = 8.dp)
                    .clip(CircleShape)
                    .background(IconBadgeRed),
                contentAlignment = Alignment.Center
            ) {
                // A count of zero or less leaves a plain 8dp red dot. A positive count is written
                // as text, for example 3 becomes "3".
                if (badge.count > 0) {
                    Text(
                        text = badge.count.toString(),
                        color = White,
                        fontSize = 10.sp,
                        modifier = Modifier.padding(horizontal = 4.dp)
                    )
                }
            }
        }
    }
}
