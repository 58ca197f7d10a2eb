/*
 * Builds a tab strip above a horizontal pager and keeps the selected tab and the visible page in
 * step in both directions. The caller owns the selected index: when selectedTabIndex changes, the
 * pager animates to that page, and when the pager settles on a different page, the caller is told
 * through onTabSelected. Tab clicks only scroll the pager, so each selection change reaches the
 * caller through the settled-page effect. Each TabItem reads the shared PagerState: its scale and
 * colour follow the live scroll position, and its font size and weight follow the current page.
 */
package com.coder.electricapp.components.tab

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.statisticsUnitTextColor
import kotlinx.coroutines.launch

/**
 * 可滑动的自定义标签栏组件
 *
 * @param modifier 组件修饰符
 * @param tabs 标签页标题列表
 * @param selectedTabIndex 选中的标签页索引
 * @param onTabSelected 标签页选中回调
 * @param content 内容插槽，为每个标签页提供内容
 */
@Composable
fun SwipeableTab(
    modifier: Modifier = Modifier,
    tabs: List<String>,
    selectedTabIndex: Int = 0,
    onTabSelected: (Int) -> Unit = {},
    content: @Composable (Int) -> Unit
) {
    // pageCount is a lambda, so the pager reads the current tabs size on each use; initialPage is
    // used only when the state is first created, and later index changes go through the effect
    // below.
    val pagerState = rememberPagerState(initialPage = selectedTabIndex, pageCount = { tabs.size })
    // animateScrollToPage is a suspend function and onClick is not, so click handlers launch it in
    // this composition-scoped coroutine scope.
    val coroutineScope = rememberCoroutineScope()

    // 当选中的标签页变化时，滚动到对应页面
    LaunchedEffect(selectedTabIndex) {
        // The check skips a redundant animation when the pager already shows the page, as happens
        // after a swipe reports its settled page and the caller passes it back down.
        if (pagerState.currentPage != selectedTabIndex) {
            pagerState.animateScrollToPage(selectedTabIndex)
        }
    }

    // 当页面滑动后，更新选中的标签页
    LaunchedEffect(pagerState.settledPage) {
        // settledPage changes only when scrolling stops, so the caller is not notified for each
        // page passed mid-swipe; the comparison avoids echoing back the index the caller already
        // holds.
        if (selectedTabIndex != pagerState.settledPage) {
            onTabSelected(pagerState.settledPage)
        }
    }

    Column(
        modifier = modifier
    ) {
        // 标签栏区域
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // isSelected follows currentPage, which switches about halfway through a swipe, so
            // bold text and font size can change before the pager settles and before the caller is
            // notified.
            tabs.forEachIndexed { index, title ->
                // 确定当前标签是否被选中
                val isSelected = index == pagerState.currentPage

                // 使用自定义的TabItem组件
                TabItem(
                    text = title,
                    selected = isSelected,
                    pagerState = pagerState,
                    index = index,
                    onClick = {
                        coroutineScope.launch {
                            // A click only moves the pager; the caller hears of it through the
                            // settledPage effect, not from here.
                            pagerState.animateScrollToPage(index)
                        }
                    }
                )
            }
        }

        // 内容区域 - 可滑动部分
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopCenter
        ) {
            // The pager shares pagerState with the tab row, so dragging here drives each tab's
            // scale and colour in TabItem.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) { page ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // The page index equals the tab index, so the caller picks the content for
                    // each tab by this number.
                    content(page)
                }
            }
        }
    }
}

/**
 * 自定义标签项组件
 *
 * @param text 标签文本
 * @param selected 是否是选中状态
 * @param pagerState 分页器状态
 * @param index 当前标签索引
 * @param onClick 点击回调
 */
@Composable
private fun TabItem(
    text: String,
    selected: Boolean,
    pagerState: PagerState,
    index: Int,
    onClick: () -> Unit
) {
    // 计算当前滑动位置
    val pageOffset = Math.abs(
        pagerState.currentPage - index + pagerState.currentPageOffsetFraction
    )

    // 计算缩放比例：滑动中缩放，对齐时正常大小
    // 当接近两个标签页的中间时缩小，对齐时恢复正常大小
    val scale by animateFloatAsState(
        targetValue = if (pageOffset < 0.5) {
            // 越接近对齐点，缩小幅度越小
            val scaleModifier = 0.3f * (pageOffset)
            // Example: on page 0 with fraction 0.3, tab 0 has offset 0.3 and scale 1 - 0.09 =
            // 0.91, while tab 1 has offset 0.7 and takes the 0.85 branch.
            1f - scaleModifier
        } else {
            // At offset 0.5 the formula above also gives 0.85, so the scale does not jump when it
            // crosses into this branch.
            0.85f // 缩小到85%大小
        },
        label = "TabScaleAnimation"
    )

    // 字体大小：选中时大，未选中时小
    val fontSize by animateFloatAsState(
        targetValue = if (selected) 18f else 14f,
        label = "TabFontSizeAnimation"
    )

    // 颜色渐变：根据滑动位置在黑色和未选中颜色之间渐变
    // 当接近当前tab时，颜色为黑色；相距一页及以上时，为未选中颜色
    val colorFraction by animateFloatAsState(
        targetValue = if (pageOffset < 1f) {
            // 计算颜色渐变 - 距离越近，越接近选中状态的颜色
            1f - pageOffset
        } else {
            // With the same example, tab 0 gets fraction 0.7 and tab 1 gets 0.3; tabs a full page
            // or more away stay fully in the unselected colour.
            0f // 距离太远，完全是未选中颜色
        },
        label = "TabColorAnimation"
    )

    // 从未选中颜色到黑色的颜色渐变
    val color = if (colorFraction == 1f) {
        // colorFraction is animated, so it equals exactly 1 or 0 only once the animation finishes;
        // while it runs, the blend branch is used.
        Color.Black
    } else if (colorFraction == 0f) {
        // The blend mixes each channel linearly and fixes alpha at 1, so blended colours are
        // always opaque.
        statisticsUnitTextColor
    } else {
        // 中间颜色渐变
        Color(
            red = Color.Black.red * colorFraction + statisticsUnitTextColor.red * (1 - colorFraction),
            green = Color.Black.green * colorFraction + statisticsUnitTextColor.green * (1 - colorFraction),
            blue = Color.Black.blue * colorFraction + statisticsUnitTextColor.blue * (1 - colorFraction),
            alpha = 1f
        )
    }

    // 设置标签项布局
    val modifier = Modifier
        .padding(end = 20.dp)
        .height(40.dp)
        .clickable(onClick = onClick)

    // 创建标签项UI
    Box(
        modifier = modifier,
        contentAlignment = Alignment.BottomStart
    ) {
        // Modifier.scale is a drawing transform around the centre, so the 40dp box and its padding
        // keep their size and the tab row does not reflow during a swipe.
        Text(
            text = text,
            modifier = Modifier
                .scale(scale)
                .wrapContentHeight(align = Alignment.Bottom),
            color = color,
            fontSize = fontSize.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * The preview passes empty page content, so only the tab row is drawn.
 */
@Preview(showBackground = true)
@Composable
fun SwipeableTabPreview() {
    // The index is held here so that onTabSelected writes flow back into selectedTabIndex and
    // close the loop between the caller and the pager.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    ElectricAppTheme {
        SwipeableTab(
            tabs = listOf("电费充值记录", "本月用电量"),
            selectedTabIndex = selectedTabIndex.intValue,
            onTabSelected = { selectedTabIndex.intValue = it }
        ) { page ->

        }
    }
}
