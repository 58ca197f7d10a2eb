/*
 * Shows a modal bottom sheet in which the user scrolls a wheel to pick one string from a list,
 * then confirms or cancels. BottomSheetSelector keeps a pending index in Compose state. ItemPicker
 * writes to that index whenever scrolling settles, and the confirm button in SelectorHeader passes
 * it to onItemSelected before dismissing. ItemPicker pads its LazyColumn with a spacer above and
 * below, so list index i + 1 holds item i. scrollToCenter moves an item into the fixed middle slot
 * that PickerDecorations outlines and fades around.
 */
package com.coder.electricapp.components.selection

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.coder.electricapp.ui.theme.AddressPickerBorderColor
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.TextDarkGray
import com.coder.electricapp.ui.theme.White
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun BottomSheetSelector(
    title: String? = null,
    items: List<String>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    show: Boolean
) {
    // All state, including the pending index, is remembered inside this branch, so hiding and
    // showing again starts from selectedIndex rather than from the last scrolled value.
    if (show) {
        // 记录当前选中项，初始化默认为 selectedIndex
        val localIndex = remember { mutableIntStateOf(selectedIndex) }
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(true, true, false)) {
            val backgroundInteractionSource =
                remember { MutableInteractionSource() }
            // Fills the dialog with a dim overlay pinned to the bottom edge; any tap the sheet
            // does not consume lands here and calls onDismiss.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.2f))
                    .clickable(
                        indication = null,
                        interactionSource = backgroundInteractionSource,
                        onClick = onDismiss
                    ),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The transition state starts hidden and targets visible, so the sheet slides up
                // from one full height below while fading in as soon as it is first composed.
                AnimatedVisibility(
                    visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
                    enter = slideInVertically(initialOffsetY = { it }) + fadeIn(initialAlpha = 0f),
                    exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(targetAlpha = 0f)
                ) {
                    val contentInteractionSource = remember { MutableInteractionSource() }
                    // The empty click handler consumes taps on the sheet itself so they do not
                    // fall through to the overlay and dismiss the dialog.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                            .clickable(indication = null, interactionSource = contentInteractionSource, onClick = {}),
                        color = White
                    ) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // The lambda reads localIndex when pressed rather than capturing its
                            // value, so it reports whatever the picker last settled on; it is
                            // rebuilt only if either callback changes.
                            val confirmCallback = remember(onItemSelected, onDismiss) {
                                {
                                    onItemSelected(localIndex.intValue)
                                    onDismiss()
                                }
                            }
                            SelectorHeader(title, confirmCallback, onDismiss)
                            // Remembered without keys because it only writes to localIndex, which
                            // stays the same holder for as long as the dialog is shown.
                            val indexChangeCallback = remember { { newIndex: Int -> localIndex.intValue = newIndex } }
                            // The picker is seeded with the caller's selectedIndex; localIndex
                            // only receives the indices the picker reports back.
                            ItemPicker(items, selectedIndex, indexChangeCallback)
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Puts cancel on the left, the title centred in the remaining width and confirm on the right; a
 * null title shows empty text but still takes the weighted space, so both buttons stay at the
 * edges.
 */
@Composable
internal fun SelectorHeader(title: String?, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val cancelInteractionSource = remember { MutableInteractionSource() }
        Text(
            text = "取消",
            modifier = Modifier.clickable(
                indication = null,
                interactionSource = cancelInteractionSource,
                onClick = onDismiss
            ),
            color = TextDarkGray,
            fontSize = 15.sp
        )
        Text(
            text = title ?: "",
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            color = TextDarkGray,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal
        )
        val confirmInteractionSource = remember { MutableInteractionSource() }
        Text(
            text = "确定",
            modifier = Modifier.clickable(
                indication = null,
                interactionSource = confirmInteractionSource,
                onClick = onConfirm
            ),
            color = TextDarkGray,
            fontSize = 15.sp
        )
    }
}

/**
 * Renders a fixed-height wheel that highlights the item nearest the vertical centre. Once
 * scrolling stops, it reports that item through onSelectedIndexChange and scrolls it exactly into
 * the centre slot.
 */
@Composable
private fun ItemPicker(
    items: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit
) {
    val pickerItemHeight = 44.dp
    val pickerHeight = 250.dp
    // Height of each spacer around the items, chosen so that at scroll position zero the first
    // item sits in the centre slot: (250 - 44) / 2 = 103 dp.
    val paddingOffset = (pickerHeight - pickerItemHeight) / 2

    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current

    // 根据初始选中项计算列表的初始滚动位置
    val (initialIndex, initialOffset) = remember(density, selectedIndex) {
        with(density) {
            val itemHeightPx = pickerItemHeight.toPx()
            val paddingOffsetPx = paddingOffset.toPx()
            // Centring item n needs the list scrolled by n item heights, because the top spacer
            // already centres item 0. Below the spacer's height, the first visible entry is still
            // the spacer at that offset. Otherwise the spacer is skipped, the rest is split into
            // whole items plus a remainder, and one is added for the spacer. At density 1,
            // selectedIndex 5 gives total 220 and realTotal 117, so the start is list index 3 at
            // offset 29.
            val total = selectedIndex * itemHeightPx
            if (total < paddingOffsetPx) {
                0 to total.roundToInt()
            } else {
                val realTotal = total - paddingOffsetPx
                (realTotal / itemHeightPx).toInt() + 1 to (realTotal % itemHeightPx).roundToInt()
            }
        }
    }

    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialIndex,
        initialFirstVisibleItemScrollOffset = initialOffset
    )

    // Snapping makes flings come to rest on item boundaries; the effect below then moves the
    // nearest item into the centre slot.
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    // 当前位于视口中心的列表项下标（包含顶部占位项），没有可见项时为 -1
    val centeredIndex by remember {
        // Recomputed from layout info on every scroll frame, but readers recompose only when the
        // chosen index changes. Offsets are measured from the viewport top, and spacers can be
        // chosen too, so the result runs from 0 to items.size + 1.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val visibleItems = layoutInfo.visibleItemsInfo
            val viewportCenter = layoutInfo.viewportSize.height / 2f

            visibleItems.minByOrNull { item ->
                val itemCenter = item.offset + (item.size / 2)
                abs(itemCenter - viewportCenter)
            }?.index ?: -1
        }
    }

    // Distance in pixels from the viewport top to the centre slot. It serves both as the target
    // offset and as the test for whether an item is already centred.
    val scrollOffset = remember(density) {
        with(density) { paddingOffset.toPx().roundToInt() }
    }

    // Restarts each time scrolling starts or stops; only the stopped case acts.
    LaunchedEffect(listState.isScrollInProgress) {
        if (!listState.isScrollInProgress && centeredIndex != -1) {
            // Subtracting 1 removes the top spacer, and the clamp maps a centred spacer to the
            // nearest real item, so centeredIndex 0 gives item 0. The range 0 until items.size - 1
            // assumes items is not empty.
            val finalIndex = (centeredIndex - 1).coerceIn(0, items.size - 1)
            // The index is reported before the alignment scroll starts, so the caller receives it
            // whether or not that scroll completes.
            onSelectedIndexChange(finalIndex)
            listState.scrollToCenter(scrollOffset, finalIndex)
        }
    }

    // 只在第一次加载时同步初始选中项
    LaunchedEffect(Unit) {
        // Seeds the parent's pending index with the starting selection, so confirming without any
        // scroll still returns it.
        onSelectedIndexChange(selectedIndex)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(pickerHeight),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth(),
            flingBehavior = flingBehavior,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // List index 0. Together with the trailing spacer, it lets the first and last items
            // reach the centre slot.
            item { Spacer(modifier = Modifier.height(paddingOffset)) }
            // Highlighting follows centeredIndex live during a scroll, while a tap only starts a
            // scroll; the selection is then reported by the settle effect after that scroll ends.
            itemsIndexed(items) { index, item ->
                PickerItem(
                    text = item,
                    selected = index == centeredIndex - 1,
                    onClick = {
                        coroutineScope.launch { listState.scrollToCenter(scrollOffset, index) }
                    }
                )
            }
            item { Spacer(modifier = Modifier.height(paddingOffset)) }
        }
        // Drawn after the list so the lines and fades sit on top of it; the BoxScope is passed so
        // the decorations can use align.
        PickerDecorations(this, pickerItemHeight, pickerHeight)
    }
}

// 将指定项滚动到选中框位置（index + 1 跳过顶部占位项）
internal suspend fun LazyListState.scrollToCenter(scrollOffset: Int, index: Int) {
    // Already centred: another scroll would stop again and re-run the settle effect without end.
    if (layoutInfo.visibleItemsInfo.any { it.index == index + 1 && it.offset == scrollOffset }) return
    // A negative scroll offset places the item that many pixels below the viewport top, which is
    // where the centre slot begins.
    animateScrollToItem(
        index = index + 1,
        scrollOffset = -scrollOffset
    )
}

/**
 * The 44 dp height must match pickerItemHeight in ItemPicker, because both the initial-offset
 * arithmetic and the centre slot assume it; unselected rows are drawn at half alpha.
 */
@Composable
internal fun PickerItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val alpha = if (selected) 1f else 0.5f
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick
            )
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = TextDarkGray.copy(alpha = alpha),
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws two thin lines bounding the centre slot and white fades over the areas of the top and
 * bottom spacers. The slot is itemHeight tall and centred in a box pickerHeight tall, so its top
 * edge sits paddingOffset from the top, which is where scrollToCenter places items.
 */
@Composable
private fun PickerDecorations(
    scope: BoxScope,
    itemHeight: Dp,
    pickerHeight: Dp
) {
    val paddingOffset = (pickerHeight - itemHeight) / 2
    with(scope) {
        // 中间边框线条
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .align(Alignment.Center)
        ) {
            val strokeWidth = 0.5.dp.toPx()
            drawLine(
                color = AddressPickerBorderColor,
                start = Offset(0f, 0f),
                end = Offset(size.width, 0f),
                strokeWidth = strokeWidth
            )
            drawLine(
                color = AddressPickerBorderColor,
                start = Offset(0f, size.height),
                end = Offset(size.width, size.height),
                strokeWidth = strokeWidth
            )
        }
        // 顶部渐变遮罩
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(paddingOffset)
                .align(Alignment.TopCenter)
        ) {
            // Opaque white at the top edge fades to clear toward the slot, so rows dim as they
            // move away from it.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(White, White.copy(alpha = 0f))
                )
            )
        }
        // 底部渐变遮罩
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(paddingOffset)
                .align(Alignment.BottomCenter)
        ) {
            // Mirrors the top mask: clear next to the slot and opaque white at the bottom edge.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(White.copy(alpha = 0f), White)
                )
            )
        }
    }
}

/**
 * The theme wraps no content, so the preview shows only an empty background.
 */
@Preview(showBackground = true)
@Composable
fun BottomSheetSelectorPreview() {
    ElectricAppTheme {
    }
}
