/*
 * Renders a white panel with a rounded top-start corner that lists repair events, or shows a
 * centered grey placeholder text when there are none. RepairEventList is the entry point. It
 * chooses between the empty branch and the list branch from events.isEmpty(). In the list branch
 * it passes each element to RepairEventCard along with flags for its position.
 * getSampleRepairEvents supplies five hard-coded events for the filled preview. The empty preview
 * passes emptyList() so the placeholder branch can be seen.
 */
package com.coder.electricapp.components.repair

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.loginDividerGray
import com.coder.electricapp.ui.theme.white

/**
 * 维修事件列表组件
 */
@Composable
fun RepairEventList(
    modifier: Modifier = Modifier,
    events: List<RepairEvent>,
    onEventClick: (RepairEvent) -> Unit = {}
) {
    // Clip comes before background in the chain, so the white fill is cut to the rounded top-start
    // corner. With the order swapped, the background would be drawn unclipped.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(topStart = 20.dp))
            .background(white)
    ) {
        // An empty list shows only the placeholder and never builds the LazyColumn, so the 16 dp
        // top content padding appears only when events exist.
        if (events.isEmpty()) {
            // 空状态
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "暂无维修事件",
                    color = loginDividerGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        } else {
            // 事件列表 - 没有间隙
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp) // 没有间隙
            ) {
                // Items are requested by count with no key, so each card's identity in the lazy
                // list follows its index rather than event.id.
                items(events.size) { index ->
                    val event = events[index]
                    val isFirst = index == 0
                    // With the five sample events, index 0 is the only isFirst and index 4 is the
                    // only isLast. In a one-element list, both flags are true for the same card.
                    val isLast = index == events.size - 1

                    // Every card gets showTimeline = true. Only isFirst and isLast differ between
                    // cards.
                    RepairEventCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        event = event,
                        showTimeline = true,
                        isFirst = isFirst,
                        isLast = isLast
                    )
                }
            }
        }
    }
}

/**
 * 示例数据
 */
fun getSampleRepairEvents(): List<RepairEvent> {
    // Covers all three statuses: id 1 is COMPLETED, ids 2 to 4 are IN_PROGRESS and id 5 is
    // ON_THE_WAY. Only id 3 sets showPayment, and only ids 1 and 2 set showControls.
    return listOf(
        RepairEvent(
            id = "1",
            time = "1小时前",
            date = "05-13",
            description = "卫生间热水器漏电",
            amount = "￥20.00",
            status = RepairEventStatus.COMPLETED,
            showPayment = false,
            showControls = true
        ),
        RepairEvent(
            id = "2",
            time = "1小时前",
            date = "05-13",
            description = "漏电保护器频繁跳闸，无法合闸",
            amount = "￥50.00",
            status = RepairEventStatus.IN_PROGRESS,
            showPayment = false,
            showControls = true
        ),
        RepairEvent(
            id = "3",
            time = "1小时前",
            date = "05-13",
            description = "漏电保护器频繁跳闸，无法合闸",
            amount = "￥100.00",
            status = RepairEventStatus.IN_PROGRESS,
            showPayment = true,
            showControls = false
        ),
        RepairEvent(
            id = "4",
            time = "1小时前",
            date = "05-13",
            description = "漏电保护器频繁跳闸，无法合闸",
            amount = "￥50.00",
            status = RepairEventStatus.IN_PROGRESS,
            showPayment = false,
            showControls = false
        ),
        RepairEvent(
            id = "5",
            time = "1小时前",
            date = "05-13",
            description = "漏电保护器频繁跳闸，无法合闸",
            amount = "￥50.00",
            status = RepairEventStatus.ON_THE_WAY,
            showPayment = false,
            showControls = false
        )
    )
}

/**
 * Previews the filled branch with the sample data; padding(0.dp) adds no inset around the panel.
 */
@Preview
@Composable
fun RepairEventListPreview() {
    ElectricAppTheme {
        RepairEventList(
            modifier = Modifier
                .fillMaxSize()
                .padding(0.dp),
            events = getSampleRepairEvents()
        )
    }
}

/**
 * Previews the empty branch, where only the centered placeholder text is drawn inside the white
 * rounded panel.
 */
@Preview
@Composable
fun RepairEventListEmptyPreview() {
    ElectricAppTheme {
        RepairEventList(
            modifier = Modifier
                .fillMaxSize()
                .padding(0.dp),
            events = emptyList()
        )
    }
}
