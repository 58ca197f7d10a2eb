/*
 * Draws a green, rounded strip of order-status counters in two forms. The fixed form takes four
 * separate counts and four callbacks. The dynamic form draws one slot for each OrderTypeItem in a
 * list. Both outer composables use the same container styling and hand each slot to a private item
 * composable, which draws a circular icon badge, a label and a count, and forwards taps. Fixed
 * slots load drawable resources, while dynamic slots load item.logo through Coil's AsyncImage. A
 * preview shows the fixed banner inside the app theme with sample counts.
 */
package com.coder.electricapp.components.user

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.coder.electricapp.R
import com.coder.electricapp.api.model.OrderTypeItem
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.orderBannerGreen
import com.coder.electricapp.ui.theme.orderIconBackground
import com.coder.electricapp.ui.theme.white

/**
 * 订单状态栏组件
 * 显示订单的四个状态：待接单、服务中、已完成、全部
 * 每个状态包含图标、文字和数量
 *
 * @param modifier Modifier 修饰符
 * @param waitingCount 待接单数量
 * @param serviceCount 服务中数量
 * @param finishedCount 已完成数量
 * @param allCount 全部数量
 * @param onWaitingClick 待接单点击回调
 * @param onServiceClick 服务中点击回调
 * @param onFinishedClick 已完成点击回调
 * @param onAllClick 全部点击回调
 */
@Composable
fun OrderStatusBanner(
    modifier: Modifier = Modifier,
    waitingCount: Int = 0,
    serviceCount: Int = 0,
    finishedCount: Int = 0,
    allCount: Int = 0,
    onWaitingClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onFinishedClick: () -> Unit = {},
    onAllClick: () -> Unit = {}
) {
    // Modifier order matters here. Padding comes before height, clip and background, so the 20dp
    // side margins stay transparent and only the inner area is painted green. Clip comes before
    // background so the 6dp corners are actually rounded.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .height(75.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(orderBannerGreen),
        contentAlignment = Alignment.TopStart
    ) {
        // Every slot gets weight(1f), so the four slots split the inner width equally. The
        // weighted children take up all the free space, so SpaceEvenly adds no extra gaps between
        // them.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 待接单
            OrderStatusItem(
                iconRes = R.drawable.ic_waiting_order,
                label = "待接单",
                count = waitingCount,
                onClick = onWaitingClick,
                modifier = Modifier.weight(1f)
            )
            
            // 服务中
            OrderStatusItem(
                iconRes = R.drawable.ic_service_order,
                label = "服务中",
                count = serviceCount,
                onClick = onServiceClick,
                modifier = Modifier.weight(1f)
            )
            
            // 已完成
            OrderStatusItem(
                iconRes = R.drawable.ic_finish_order,
                label = "已完成",
                count = finishedCount,
                onClick = onFinishedClick,
                modifier = Modifier.weight(1f)
            )
            
            // 全部
            OrderStatusItem(
                iconRes = R.drawable.ic_user_all,
                label = "全部",
                count = allCount,
                onClick = onAllClick,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * 单个订单状态项
 */
@Composable
private fun OrderStatusItem(
    @DrawableRes iconRes: Int,
    label: String,
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The incoming modifier carries the parent's weight, and clickable is chained onto it. As a
    // result, the whole weighted slot responds to taps, not only the icon or the text.
    Row(
        modifier = modifier
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 图标背景
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(orderIconBackground),
            contentAlignment = Alignment.Center
        ) {
            // The label doubles as the content description, so accessibility services announce the
            // same text shown beside the icon. The white tint overrides the drawable's own colors.
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = label,
                modifier = Modifier.size(18.dp),
                tint = white
            )
        }
        
        Spacer(modifier = Modifier.width(8.dp))
        
        // 文字和数字
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label,
                color = white,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal
            )
            // The count is shown as its plain decimal string without clamping or formatting. For
            // example, 106 renders as "106", and a negative value would show its minus sign.
            Text(
                text = count.toString(),
                color = white,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Preview 用于在 Android Studio 中查看效果
 */
@Preview(showBackground = true)
@Composable
fun OrderStatusBannerPreview() {
    // The sample counts 11, 2 and 28 add up to 41, yet allCount is 106. This works because the
    // banner never derives the total from the other three values; the caller supplies each value
    // separately.
    ElectricAppTheme {
        OrderStatusBanner(
            waitingCount = 11,
            serviceCount = 2,
            finishedCount = 28,
            allCount = 106
        )
    }
}

/**
 * 动态订单状态栏（带点击回调）
 */
@Composable
fun DynamicOrderStatusBanner(
    modifier: Modifier = Modifier,
    list: List<OrderTypeItem> = emptyList(),
    onItemClick: (OrderTypeItem) -> Unit = {}
) {
    // The container styling is the same as in OrderStatusBanner, so both variants look identical
    // only while the two modifier chains stay in sync.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .height(75.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(orderBannerGreen),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each list entry becomes one slot weighted 1f, so n entries split the width into n
            // equal parts. With the default empty list, only the bare green strip is drawn. The
            // lambda captures the current item, so onItemClick receives that exact entry.
            list.forEach { item ->
                DynamicOrderStatusItem(
                    item = item,
                    onClick = { onItemClick(item) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Mirrors OrderStatusItem but reads the icon, label and count from an OrderTypeItem.
 */
@Composable
private fun DynamicOrderStatusItem(
    item: OrderTypeItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(orderIconBackground),
            contentAlignment = Alignment.Center
        ) {
            // item.logo is handed to Coil and loaded asynchronously. No placeholder or error image
            // is set, so the badge shows only its background circle until the image arrives. No
            // tint is applied, so the logo keeps its own colors, unlike the white-tinted fixed
            // icons.
            AsyncImage(
                model = item.logo,
                contentDescription = item.name,
                modifier = Modifier.size(18.dp)
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.Start) {
            Text(
                text = item.name,
                color = white,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal
            )
            // Uses the same 13sp label and 20sp bold count styles as the fixed item, so mixed
            // screens stay visually consistent.
            Text(
                text = item.count.toString(),
                color = white,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
