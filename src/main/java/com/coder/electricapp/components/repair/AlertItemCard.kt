/*
 * Renders one alert as a list row: a card with time, device label, description, fault name,
 * address and a row of colored tags, optionally preceded by a dashed vertical timeline.
 * AlertItemCard reads the AlertItem and decides which tags to show. AlertStatusTag turns an
 * AlertStatus into a background and text color pair. Order status integers pass through
 * getOrderStatusText and getOrderStatusType, two parallel mappings that must stay in step.
 * TimelineComponent draws on a Canvas through drawDashedLine, and callers set isFirst and isLast
 * so the dashed segments of neighbouring rows join into one line.
 */
package com.coder.electricapp.components.repair

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.api.model.AlertItem
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.LoginDividerGray
import com.coder.electricapp.ui.theme.RepairStatusCompletedBackground
import com.coder.electricapp.ui.theme.RepairStatusCompletedText
import com.coder.electricapp.ui.theme.RepairStatusInProgressBackground
import com.coder.electricapp.ui.theme.RepairStatusInProgressText
import com.coder.electricapp.ui.theme.RepairStatusOnWayBackground
import com.coder.electricapp.ui.theme.RepairStatusOnWayText
import com.coder.electricapp.ui.theme.TabGray
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.White

import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun AlertItemCard(
    modifier: Modifier = Modifier,
    alertItem: AlertItem,
    showTimeline: Boolean = true,
    isFirst: Boolean = false,
    isLast: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // IntrinsicSize.Min gives the row a definite height taken from the card's content, so the
    // timeline's fillMaxHeight stretches to exactly the card height and its dot lands at the
    // card's vertical middle.
    Row(modifier = modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        if (showTimeline) {
            TimelineComponent(
                isFirst = isFirst,
                isLast = isLast,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .fillMaxHeight()
            )
        }
        // The Card always receives a click lambda, so it stays clickable even when onClick is
        // null, and a tap then does nothing. The start padding is 7dp after the timeline and 20dp
        // without it, so the card keeps a 20dp margin from the screen edge when no timeline is
        // shown.
        Card(
            onClick = { onClick?.invoke() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = if (showTimeline) 7.dp else 20.dp, end = 20.dp),
            colors = CardDefaults.cardColors(containerColor = White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)

        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(vertical = 16.dp)
            ) {
                // 时间 + 设备名称 (公共)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // formatTime shortens the server timestamp, and the raw string is shown if it
                    // does not parse.
                    Text(
                        text = formatTime(alertItem.createdAt),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        color = TabGray
                    )
                    // The device label appears only when deviceInfo is non-null, and a blank
                    // remark falls back to 设备 plus the uniqueId, so uniqueId 12 shows 设备12.
                    Spacer(modifier = Modifier.width(10.dp))
                    // 设备名称(公共)
                    alertItem.deviceInfo?.let { device ->
                        Text(
                            text = device.remark.ifEmpty { "设备${device.uniqueId}" },
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            color = TabGray
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                // 告警描述 (公共)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the description take whatever width the fault name leaves,
                    // so a long description wraps to two lines and ellipsizes instead of pushing
                    // the fault name off the card.
                    Text(
                        text = alertItem.remark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        color = TextBlack,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(modifier = Modifier.width(8.dp))

                    // The fault name keeps its natural width on one line and is skipped entirely
                    // when faultInfo is null.
                    alertItem.faultInfo?.let { fault ->
                        Text(
                            text = fault.name,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            color = TabGray,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }


                }
                Spacer(modifier = Modifier.height(8.dp))
                // Province, city and area are joined with no separator, and only the detailed
                // address is set off by a space.
                alertItem.addressInfo?.let { address ->
                    Text(
                        text = address.province + address.city + address.area + " " + address.address,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        color = TabGray

                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top
                ) {

                    // Tag choice: serviceId at or below zero always gives 待处理 (PENDING), even if
                    // orderInfo exists. A positive serviceId with no orderInfo gives 已生成工单
                    // (HAS_ORDER). Otherwise the order's status decides, so status 2 shows 进行中
                    // with IN_PROGRESS colors.
                    if (alertItem.serviceId > 0) {//根据有无订单去显示状态，有2种，一种是无，一种是有
                        if (alertItem.orderInfo == null) {
                            AlertStatusTag(
                                text = "已生成工单",
                                status = AlertStatus.HAS_ORDER
                            )
                        } else {
                            // The null case was handled in the branch above, so order is non-null
                            // here.
                            alertItem.orderInfo.let { order ->
                                val statusText = getOrderStatusText(order.status)
                                val statusType = getOrderStatusType(order.status)
                                AlertStatusTag(
                                    text = statusText,
                                    status = statusType
                                )
                            }
                        }
                    } else {
                        AlertStatusTag(
                            text = "待处理",
                            status = AlertStatus.PENDING,
                        )

                    }

                    // The price check compares text, so only the exact string "0.00" hides the
                    // tag. A price of "25.50" shows ￥25.50 in gray after the status tag.
                    alertItem.faultInfo?.let { fault ->
                        if (fault.price != "0.00") {
                            AlertStatusTag(
                                text = "￥${fault.price}",
                                status = AlertStatus.PRICE,
                            )
                        }
                    }
                }

            }

        }
    }
}

/**
 * Only selects tag colors; the tag text is always passed in separately.
 */
enum class AlertStatus {
    PENDING,      // 待处理
    HAS_ORDER,    // 已生成工单
    IN_PROGRESS,  // 进行中
    COMPLETED,    // 已完成
    PRICE         // 价格
}


@Composable
private fun AlertStatusTag(text: String, status: AlertStatus) {
    // HAS_ORDER and IN_PROGRESS share the in-progress colors, so they look the same. PRICE uses
    // TabGray text on TabGray at 10% alpha.
    val (backgroundColor, textColor) = when (status) {
        AlertStatus.PENDING -> Pair(RepairStatusOnWayBackground, RepairStatusOnWayText)
        AlertStatus.HAS_ORDER -> Pair(RepairStatusInProgressBackground, RepairStatusInProgressText)
        AlertStatus.IN_PROGRESS -> Pair(
            RepairStatusInProgressBackground,
            RepairStatusInProgressText
        )

        AlertStatus.COMPLETED -> Pair(RepairStatusCompletedBackground, RepairStatusCompletedText)
        //最后一种是价格
        AlertStatus.PRICE -> Pair(TabGray.copy(alpha = 0.1f), TabGray)
    }
    // Clipping comes before background so the fill gets the 3dp rounded corners, and padding comes
    // after so the inner space sits inside the colored area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(backgroundColor)
            .padding(horizontal = 5.dp, vertical = 1.dp),

        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            color = textColor
        )
    }
}

@Composable
private fun TimelineComponent(
    isFirst: Boolean,
    isLast: Boolean,
    modifier: Modifier = Modifier
) {
    // The 7dp width equals the dot's diameter (2 × 3.5dp). The height comes from the caller's
    // fillMaxHeight.
    Canvas(modifier = modifier.width(7.dp)) {
        val lineWidth = 1.dp.toPx()
        val circleRadius = 3.5.dp.toPx()
        val centerX = size.width / 2
        // Both dashed segments stop at the dot's edge instead of its center. At density 2 with a
        // 100px height, the radius is 7px, so the top segment runs from 0 to 43px and the bottom
        // one from 57 to 100px.
        val centerY = size.height / 2
        // 绘制上方虚线（第一个时不显示）
        if (!isFirst) {
            // The first row draws no upper segment, so the line does not run above the topmost
            // item.
            drawDashedLine(
                start = Offset(centerX, 0f),
                end = Offset(centerX, centerY - circleRadius),
                color = LoginDividerGray,
                strokeWidth = lineWidth
            )
        }
        // 绘制中心圆点
        drawCircle(
            color = LoginDividerGray,
            radius = circleRadius,
            center = Offset(centerX, centerY)
        )

        // The last row draws no lower segment, so the timeline ends at its dot.
        if (!isLast) {
            drawDashedLine(
                start = Offset(centerX, centerY + circleRadius),
                end = Offset(centerX, size.height),
                color = LoginDividerGray,
                strokeWidth = lineWidth
            )
        }
    }
}

/**
 * The dash and gap defaults convert dp inside DrawScope, so they follow the current density. Phase
 * 0 makes every segment begin with a full 5dp dash at its start point, followed by a 3dp gap.
 */
private fun DrawScope.drawDashedLine(
    start: Offset,
    end: Offset,
    color: Color,
    strokeWidth: Float,
    dashLength: Float = 5.dp.toPx(),
    gapLength: Float = 3.dp.toPx()
) {
    drawLine(
        color = color,
        start = start,
        end = end,
        strokeWidth = strokeWidth,
        pathEffect = PathEffect.dashPathEffect(
            intervals = floatArrayOf(dashLength, gapLength),
            phase = 0f
        )
    )
}

// 格式化时间显示
private fun formatTime(dateTimeString: String): String {
    // Input must match yyyy-MM-dd HH:mm:ss. The output drops the year and seconds and keeps month,
    // day, hour and minute. A null parse result or any exception returns the input unchanged, so
    // bad data is shown as is instead of crashing. Both formatters are created on every call.
    return try {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val outputFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        val date = inputFormat.parse(dateTimeString)
        date?.let { outputFormat.format(it) } ?: dateTimeString
    } catch (e: Exception) {
        dateTimeString
    }
}

/**
 * Must cover the same codes as getOrderStatusType. Any code outside 0 to 3 shows 未知状态.
 */
private fun getOrderStatusText(status: Int): String {
    return when (status) {
        0 -> "待接单"
        1 -> "已接单"
        2 -> "进行中"
        3 -> "已完成"
        else -> "未知状态"
    }
}

/**
 * Unknown codes fall back to PENDING colors, so an unknown order looks like a pending one while
 * its text reads 未知状态.
 */
private fun getOrderStatusType(status: Int): AlertStatus {
    return when (status) {
        0 -> AlertStatus.PENDING
        1 -> AlertStatus.HAS_ORDER
        2 -> AlertStatus.IN_PROGRESS
        3 -> AlertStatus.COMPLETED
        else -> AlertStatus.PENDING
    }
}

@Preview(showBackground = true, name = "告警项卡片预览")
@Composable
fun AlertItemCardPreview() {
    ElectricAppTheme {
    }
}
