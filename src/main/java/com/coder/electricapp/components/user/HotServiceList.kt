/*
 * Builds the white rounded 热门服务 card: a bold title, a divider, then one evenly spaced row of five
 * icon-and-label shortcuts. Each shortcut comes from a (label, drawable, callback) triple in a
 * local list. Adding a shortcut means adding a triple and, if it needs handling, a parameter.
 * Every callback defaults to doing nothing.
 */
package com.coder.electricapp.components.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.HotServiceDividerGray
import com.coder.electricapp.ui.theme.HotServiceTextDark
import com.coder.electricapp.ui.theme.HotServiceTitleDark
import com.coder.electricapp.ui.theme.White

/**
 * 热门服务
 *
 * @param modifier 修饰符
 * @param onAddressClick 我的地址
 * @param onMessageClick 消息通知
 * @param onServiceClick 客服中心
 * @param onFeedbackClick 意见反馈
 * @param onVersionClick 版本信息
 */
@Composable
fun HotServiceList(
    modifier: Modifier = Modifier,
    onAddressClick: () -> Unit = {},
    onMessageClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onFeedbackClick: () -> Unit = {},
    onVersionClick: () -> Unit = {}
) {
    // The list is rebuilt on every recomposition, so it always holds the latest callback lambdas.
    // Its order is the left-to-right order on screen.
    val items = listOf(
        Triple("我的地址", R.drawable.ic_user_location, onAddressClick),
        Triple("消息通知", R.drawable.ic_user_connect, onMessageClick),
        Triple("客服中心", R.drawable.ic_user_service, onServiceClick),
        Triple("意见反馈", R.drawable.ic_user_feedback, onFeedbackClick),
        Triple("版本信息", R.drawable.ic_user_star, onVersionClick)
    )
    // Padding before clip keeps the card 20 dp from the screen edges. The vertical padding after
    // background lies inside the white area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(White)
            .padding(vertical = 16.dp)
    ) {
        Text(
            text = "热门服务",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = HotServiceTitleDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The divider has no horizontal padding, so it spans the full card width while the title
        // is inset 16 dp.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            color = HotServiceDividerGray
        )
        // SpaceEvenly splits the leftover width into equal gaps around all five items. A Row does
        // not wrap, so long labels on a narrow screen squeeze the items.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // Each item is clipped to an 8 dp shape before clickable, so its press ripple stays
            // rounded. The 4 dp padding after clickable widens the touch area around the icon and
            // text.
            items.forEach { (label, icon, onClick) ->
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onClick)
                        .padding(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The label is also used as the image's content description.
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = label,
                        modifier = Modifier.size(32.dp)
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(text = label, color = HotServiceTextDark, fontSize = 12.sp)
                }
            }
        }
    }
}
