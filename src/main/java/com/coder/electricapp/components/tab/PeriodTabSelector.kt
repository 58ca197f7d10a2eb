/*
 * Renders a row of rounded period tabs with the selected one highlighted, in one of two modes
 * chosen by PeriodTabSelector. In SIMPLE mode the parent owns both the selected index and the
 * content below, and a tap only reports its index through onTabSelected. In SWIPEABLE mode a pager
 * holds the current page. Tab taps and swipes move the pager, the page it settles on is reported
 * back to the parent, and index changes coming from the parent are animated into the pager. The
 * label list sets both the tab count and the pager's page count.
 */
package com.coder.electricapp.components.tab

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TabGray
import com.coder.electricapp.ui.theme.White

import kotlinx.coroutines.launch

/**
 * 时间段切换卡片
 *
 * @param list 时间段列表，默认为 ["全部", "高峰", "平峰", "低谷"]
 * @param mode 切换模式：SIMPLE（仅UI切换）或 SWIPEABLE（支持滑动）
 * @param content 仅在 SWIPEABLE 模式下需要提供，定义每个页面的内容
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PeriodTabSelector(
    modifier: Modifier = Modifier,
    list: List<String> = listOf("全部", "高峰", "平峰", "低谷"),
    selectedTabIndex: Int = 0,
    onTabSelected: (Int) -> Unit,
    mode: TabSelectorMode = TabSelectorMode.SIMPLE,
    content: @Composable ((Int) -> Unit)? = null
) {
    when (mode) {
        TabSelectorMode.SIMPLE -> {
            // 简单模式：仅切换UI，由父组件控制内容展示
            SimpleTabSelector(
                modifier = modifier,
                list = list,
                selectedTabIndex = selectedTabIndex,
                onTabSelected = onTabSelected
            )
        }

        // When content is null an empty lambda is used, so every page renders blank.
        TabSelectorMode.SWIPEABLE -> {
            // 滑动模式：支持滑动切换，组件管理内容展示
            SwipeableTabSelector(
                modifier = modifier,
                list = list,
                selectedTabIndex = selectedTabIndex,
                onTabSelected = onTabSelected,
                content = content ?: { _ -> }
            )
        }
    }
}

/**
 * 简单模式 - 仅UI切换，不支持滑动
 */
@Composable
private fun SimpleTabSelector(
    modifier: Modifier = Modifier,
    list: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit
) {
    // The caller's modifier goes straight onto the Row, so this mode adds no horizontal padding of
    // its own, while the swipeable mode pads its tab row by 20dp.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        list.forEachIndexed { index, item ->
            val selected = index == selectedTabIndex
            // Every tab except the last gets 10dp of end padding, so four labels give three 10dp
            // gaps. The padding comes before clip and background, so each gap stays outside the
            // coloured rounded area.
            Box(
                modifier = Modifier
                    .padding(end = if (index < list.size - 1) 10.dp else 0.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (selected) GreenPrimary else White)
                    .clickable {
                        // The highlight is not changed here: it moves only when the parent
                        // recomposes with a new selectedTabIndex.
                        onTabSelected(index)
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = item,
                    modifier = Modifier.padding(
                        horizontal = 9.dp,
                        vertical = 3.dp
                    ),
                    color = if (selected) White else TabGray,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

/**
 * 滑动模式 - 支持水平滑动切换
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SwipeableTabSelector(
    modifier: Modifier = Modifier,
    list: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    content: @Composable (Int) -> Unit
) {
    // initialPage is read only when the state is first remembered, so later changes to
    // selectedTabIndex reach the pager only through the first LaunchedEffect. The pageCount lambda
    // reads list.size, so the page count follows the list.
    val pagerState = rememberPagerState(
        initialPage = selectedTabIndex,
        pageCount = { list.size }
    )
    val scope = rememberCoroutineScope()

    // 用于防止循环更新
    var isInternalUpdate by remember { mutableStateOf(false) }

    // 当外部 selectedTabIndex 改变时，同步到 pager
    LaunchedEffect(selectedTabIndex) {
        // This effect restarts each time selectedTabIndex changes. It skips the animation when the
        // pager already shows that page, for example when the parent echoes back an index the
        // pager itself just reported.
        if (pagerState.currentPage != selectedTabIndex && !isInternalUpdate) {
            pagerState.animateScrollToPage(selectedTabIndex)
        }
    }

    // 当 pager 滑动停止后，通知父组件
    LaunchedEffect(pagerState.currentPage, pagerState.isScrollInProgress) {
        // Keyed on both currentPage and isScrollInProgress, this effect runs again when a scroll
        // ends. It reports only a settled page that differs from the parent's index, so a swipe
        // across pages 0 to 2 reports 2 once rather than each page passed.
        if (!pagerState.isScrollInProgress && selectedTabIndex != pagerState.currentPage) {
            // The flag is true only while onTabSelected runs, and the check in the first effect
            // reads it.
            isInternalUpdate = true
            onTabSelected(pagerState.currentPage)
            isInternalUpdate = false
        }
    }

    Column(modifier = modifier) {
        // Tab选择器
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            list.forEachIndexed { index, item ->
                val selected = index == pagerState.currentPage
                Box(
                    modifier = Modifier
                        .padding(end = if (index < list.size - 1) 10.dp else 0.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .then(
                            if (selected) {
                                // Unselected tabs get no background at all, whereas SIMPLE mode
                                // paints them White.
                                Modifier.background(GreenPrimary)
                            } else {
                                Modifier
                            }
                        )
                        .clickable {
                            // A tap only animates the pager. The parent hears about the new page
                            // from the second effect once the scroll stops.
                            scope.launch {
                                pagerState.animateScrollToPage(index)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = item,
                        modifier = Modifier.padding(
                            horizontal = 9.dp,
                            vertical = 3.dp
                        ),
                        color = if (selected) White else TabGray,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }

        // 水平滑动内容区域，占据剩余高度
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopCenter
        ) {
            // The weight(1f) Box around the pager gives it whatever height the Column has left
            // below the tab row.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,  // 内容从顶部开始
            ) { page ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxSize(),  // 填充Pager的高度
                    contentAlignment = Alignment.TopCenter
                ) {
                    // The page index passed to content is the same index as the matching label in
                    // list.
                    content(page)
                }
            }
        }
    }
}

// 预览
@Preview(showBackground = true)
@Composable
fun PeriodTabSelectorPreview() {
    // No selectedTabIndex is passed, so the preview starts on page 0, and its callback ignores the
    // reported index, so the parent's value never changes.
    ElectricAppTheme {
        // 滑动模式预览
        PeriodTabSelector(
            onTabSelected = { index ->
                // 在实际使用中，父组件会更新这个值
            },
            mode = TabSelectorMode.SWIPEABLE,
            content = { page ->
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "Page: $page")
                }
            }
        )
    }
}
