/*
 * Renders one repair history entry as a row: an optional vertical timeline on the left and a white
 * card showing time, date, description, amount and status tags. RepairEventCard reads a
 * RepairEvent, picks a label for its status and hands each label to StatusTag, which chooses
 * colors by matching substrings of that label. TimelineComponent draws a dot and dashed lines on a
 * Canvas through drawDashedLine. The caller sets isFirst and isLast for each position so the lines
 * of stacked cards join into one timeline, with the top and bottom ends left open.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.loginDividerGray
import com.coder.electricapp.ui.theme.repairPartsBackground
import com.coder.electricapp.ui.theme.repairPartsText
import com.coder.electricapp.ui.theme.repairStatusCompletedBackground
import com.coder.electricapp.ui.theme.repairStatusCompletedText
import com.coder.electricapp.ui.theme.repairStatusInProgressBackground
import com.coder.electricapp.ui.theme.repairStatusInProgressText
import com.coder.electricapp.ui.theme.repairStatusOnWayBackground
import com.coder.electricapp.ui.theme.repairStatusOnWayText
import com.coder.electricapp.ui.theme.repairWarrantyBackground
import com.coder.electricapp.ui.theme.repairWarrantyText
import com.coder.electricapp.ui.theme.tabGray
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.white

/**
 * A card component that displays a repair event.
 *
 * Features:
 * - Timeline visualization on the left
 * - Event details display
 * - Status tags
 */
@Composable
fun RepairEventCard(
    modifier: Modifier = Modifier,
    event: RepairEvent,
    showTimeline: Boolean = true,
    isFirst: Boolean = false,
    isLast: Boolean = false
) {
    // IntrinsicSize.Min gives the row a bounded height equal to its tallest child's intrinsic
    // height. This lets the timeline's fillMaxHeight span exactly the card's height, so its dashed
    // lines reach the row edges and meet those of neighbouring cards.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
    ) {
        // Timeline section
        if (showTimeline) {
            // The timeline takes 20dp of start padding plus its own 7dp width. The card below
            // therefore uses 7dp start padding when the timeline is shown and 20dp when it is not.
            TimelineComponent(
                isFirst = isFirst,
                isLast = isLast,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .fillMaxHeight()
            )
        }

        // Event card
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = if (showTimeline) 7.dp else 20.dp,
                    end = 20.dp
                ),
            colors = CardDefaults.cardColors(
                containerColor = white
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = null
        ) {
            // The padding is only vertical, so the text rows start at the card's left edge with no
            // inner horizontal inset.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(vertical = 16.dp)
            ) {
                // First row: Time and Date
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Time and date are shown exactly as stored on the event, so any formatting
                    // must already be applied to those strings.
                    Text(
                        text = event.time,
                        color = tabGray,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = event.date,
                        color = tabGray,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Second row: Description and Price
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Neither text has a weight or a line limit. The description takes its natural
                    // width first and the amount follows 8dp after it, rather than being pinned to
                    // the right edge.
                    Text(
                        text = event.description,
                        color = textBlack,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = event.amount,
                        color = tabGray,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Third row: Status tags
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    // Main status tag
                    val statusText = when (event.status) {
                        // The when has no else branch, so adding a RepairEventStatus value will
                        // not compile until it gets a label here.
                        RepairEventStatus.COMPLETED -> "维修已完成"
                        RepairEventStatus.IN_PROGRESS -> "维修进行中"
                        RepairEventStatus.ON_THE_WAY -> "正在赶往目的地"
                    }
                    // StatusTag colors a tag by searching its text, so these three labels must
                    // still contain the substrings StatusTag tests for, or the tag falls back to
                    // gray.
                    StatusTag(
                        text = statusText,
                        status = event.status
                    )

                    // Parts replacement tag
                    if (event.hasPartsReplacement) {
                        // If parts were replaced, this tag is shown whatever the status. Otherwise
                        // the no-parts tag appears only for COMPLETED events. An IN_PROGRESS event
                        // without parts therefore shows no parts tag at all.
                        StatusTag(
                            text = "有配件更换",
                            status = RepairEventStatus.COMPLETED
                        )
                    } else if (event.status == RepairEventStatus.COMPLETED) {
                        StatusTag(
                            text = "无配件更换",
                            status = RepairEventStatus.COMPLETED
                        )
                    }

                    // Warranty tag
                    if (event.hasWarranty) {
                        // This label contains the warranty substring, so it gets warranty colors
                        // regardless of the status value passed with it.
                        StatusTag(
                            text = "7天内保修",
                            status = RepairEventStatus.ON_THE_WAY
                        )
                    }
                }
            }
        }
    }
}

/**
 * Status tag component with colored background.
 */
@Composable
private fun StatusTag(
    text: String,
    status: RepairEventStatus
) {
    // 根据文本确定样式
    val (backgroundColor, textColor) = when {
        // The branches run in order and the first match wins. The no-parts label fails every
        // branch up to the parts test and so shares the parts colors with the parts-replaced
        // label. A label containing both the warranty and the parts substrings would get warranty
        // colors. Text matching nothing gets gray text on gray at 10% alpha.
        text.contains("维修已完成") -> Pair(repairStatusCompletedBackground, repairStatusCompletedText)
        text.contains("维修进行中") -> Pair(repairStatusInProgressBackground, repairStatusInProgressText)
        text.contains("正在赶往目的地") -> Pair(repairStatusOnWayBackground, repairStatusOnWayText)
        text.contains("保修") -> Pair(repairWarrantyBackground, repairWarrantyText)
        text.contains("配件") -> Pair(repairPartsBackground, repairPartsText)
        else -> Pair(tabGray.copy(alpha = 0.1f), tabGray)
    }

    // Clipping comes before background so the fill gets the 3dp rounded corners. Padding comes
    // after background, so it acts as inner spacing inside the colored area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(backgroundColor)
            .padding(horizontal = 5.dp, vertical = 1.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal
        )
    }
}

/**
 * Timeline component that draws dashed lines and a circle in the middle.
 * 时间轴组件：显示虚线和中间的圆点
 */
@Composable
private fun TimelineComponent(
    isFirst: Boolean,
    isLast: Boolean,
    modifier: Modifier = Modifier
) {
    // The Canvas is this wide, so the line and dot sit at its horizontal center, 3.5dp in.
    val timelineWidth = 7.dp
    val circleRadius = 3.5.dp

    // Use remember to cache the DrawScope lambda
    val drawScope = remember(isFirst, isLast) {
        // The lambda reads size and converts dp inside DrawScope at draw time. So it only has to
        // be rebuilt when isFirst or isLast change, not when the layout resizes or the density
        // changes.
        val scope: DrawScope.() -> Unit = {
            val canvasWidth = size.width
            val canvasHeight = size.height
            val lineX = canvasWidth / 2
            val radiusPx = circleRadius.toPx()
            val centerY = canvasHeight / 2

            // Draw dashed line above circle (if not first)
            if (!isFirst) {
                // With density 2 and a canvas 100px tall, radiusPx is 7 and centerY is 50. The
                // upper line runs from 0 to 43 and the lower one from 57 to 100, leaving the dot's
                // 14px span free of dashes.
                drawDashedLine(
                    start = Offset(lineX, 0f),
                    end = Offset(lineX, centerY - radiusPx),
                    color = loginDividerGray,
                    strokeWidth = 1.dp.toPx()
                )
            }

            // Draw circle
            drawCircle(
                color = loginDividerGray,
                radius = radiusPx,
                center = Offset(lineX, centerY)
            )

            // Draw dashed line below circle (if not last)
            if (!isLast) {
                // This is skipped on the last card so the timeline ends at its dot instead of
                // running into empty space below.
                drawDashedLine(
                    start = Offset(lineX, centerY + radiusPx),
                    end = Offset(lineX, canvasHeight),
                    color = loginDividerGray,
                    strokeWidth = 1.dp.toPx()
                )
            }
        }
        scope
    }

    // The width is fixed here, while the height comes from the caller's fillMaxHeight inside the
    // intrinsic-height row.
    Canvas(
        modifier = modifier.width(timelineWidth),
        onDraw = drawScope
    )
}

/**
 * Draws a dashed line.
 */
private fun DrawScope.drawDashedLine(
    start: Offset,
    end: Offset,
    color: Color,
    strokeWidth: Float,
    dashLength: Float = 5.dp.toPx(),
    gapLength: Float = 3.dp.toPx()
) {
    // The intervals alternate a dash of dashLength and a gap of gapLength. At density 2 that is
    // 10px on and 6px off. Phase 0 starts each line with a full dash at its start point, so the
    // upper and lower segments each begin their own pattern.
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

@Preview(showBackground = true)
@Composable
fun RepairEventCardPreview() {
    ElectricAppTheme {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
        }
    }
}
