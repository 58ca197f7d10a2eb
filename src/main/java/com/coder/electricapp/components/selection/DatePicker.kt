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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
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
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.addressPickerBorderColor
import com.coder.electricapp.ui.theme.textDarkGray
import com.coder.electricapp.ui.theme.white
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 日期和时间选择器组件
 *
 * @param title 选择器标题
 * @param calendar 默认选中的日期
 * @param showDay 是否显示日选择
 * @param showTime 是否显示时间选择
 * @param onDateSelected 日期和时间选择回调
 * @param onDismiss 消失回调
 * @param showDialog 是否显示选择器
 * @param yearRange 可选年份范围
 */
@Composable
fun DatePicker(
    title: String = "选择日期",
    calendar: Calendar = Calendar.getInstance(),
    showDay: Boolean = true,
    showTime: Boolean = false,
    onDateSelected: (Date) -> Unit,
    onDismiss: () -> Unit,
    showDialog: Boolean,
    yearRange: IntRange = IntRange(Calendar.getInstance().get(Calendar.YEAR)-10,
        Calendar.getInstance().get(Calendar.YEAR)+10)
) {
    // Nothing is composed while showDialog is false, and the remembered states below live inside
    // this branch, so each reopening starts again from the passed-in calendar rather than from the
    // last choice.
    if (showDialog) {
        val initialCalendar = Calendar.getInstance()
        // The incoming calendar is copied into a fresh instance, so reading fields here never
        // touches the caller's object; this runs on every recomposition, but the remembered states
        // below keep only their first values.
        initialCalendar.time = calendar.time
        val yearState = remember { mutableIntStateOf(initialCalendar.get(Calendar.YEAR)) }
        // Month is zero-based as Calendar.MONTH defines it, 0 for January to 11 for December, and
        // it stays zero-based all the way to onConfirm.
        val monthState = remember { mutableIntStateOf(initialCalendar.get(Calendar.MONTH)) }
        val dayState = remember { mutableIntStateOf(initialCalendar.get(Calendar.DAY_OF_MONTH)) }
        val hourState = remember { mutableIntStateOf(initialCalendar.get(Calendar.HOUR_OF_DAY)) }
        val minuteState = remember { mutableIntStateOf(initialCalendar.get(Calendar.MINUTE)) }


        // With usePlatformDefaultWidth off, the dialog window can span the screen, so the Box
        // below draws its own dimmed backdrop and pins the sheet to the bottom.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            // Taps on the dimmed area outside the sheet call onDismiss; indication = null
            // suppresses the ripple on the backdrop.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.2f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onDismiss
                    ),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The state starts hidden and targets visible, so the enter transition plays when
                // the dialog opens. Hiding happens by removing the whole dialog when showDialog is
                // false, so the exit transition does not run.
                AnimatedVisibility(
                    visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
                    enter = slideInVertically(
                        initialOffsetY = { it }
                    ) + fadeIn(),
                    exit = slideOutVertically(
                        targetOffsetY = { it }
                    ) + fadeOut()
                ) {
                    // The empty clickable on the Surface consumes taps inside the sheet so they
                    // never reach the backdrop's onDismiss handler.
                    Surface(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { }
                            ),
                        color = white
                    ) {
                        // Builds the result from the five hoisted states, not from the wheels
                        // directly, then reports it and closes the dialog; confirm always
                        // dismisses after calling onDateSelected.
                        val onConfirm: () -> Unit = {
                            val newDate = Calendar.getInstance().apply {
                                set(Calendar.YEAR, yearState.intValue)
                                set(Calendar.MONTH, monthState.intValue)
                                // The day is clamped to the month's length, e.g. day 31 with year
                                // 2023 and month 1 (February) gives a maximum of 28, so 28 is set
                                // instead of letting the lenient Calendar roll over into March.
                                val maxDaysInMonth = getMaxDayOfMonth(yearState.intValue, monthState.intValue)
                                val selectedDay = dayState.intValue
                                set(Calendar.DAY_OF_MONTH, if (selectedDay<=maxDaysInMonth) selectedDay else maxDaysInMonth)

                                // When showTime is false the hour, minute, second and millisecond
                                // are left at the moment of confirmation taken from
                                // Calendar.getInstance().
                                if (showTime){
                                    set(Calendar.HOUR_OF_DAY, hourState.intValue)
                                    set(Calendar.MINUTE, minuteState.intValue)
                                    set(Calendar.SECOND, 0)
                                    set(Calendar.MILLISECOND, 0)
                                }
                            }.time

                            onDateSelected(newDate)
                            onDismiss()
                        }
                        // 内容区域
                        Column(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // 标题栏
                            DatePickerHeader(
                                title = title,
                                onConfirm = onConfirm,
                                onCancel = onDismiss
                            )

                            // 日期选择区域
                            DatePickerContent(
                                yearDefaultSelected = initialCalendar.get(Calendar.YEAR),
                                monthDefaultSelected = initialCalendar.get(Calendar.MONTH),
                                dayDefaultSelected = initialCalendar.get(Calendar.DAY_OF_MONTH),
                                hourDefaultSelected = initialCalendar.get(Calendar.HOUR_OF_DAY),
                                minuteDefaultSelected = initialCalendar.get(Calendar.MINUTE),
                                showDay,
                                showTime = showTime,
                                yearRange = yearRange,
                                onYearChanged = { newYear -> yearState.intValue = newYear },
                                onMonthChanged = { newMonth -> monthState.intValue = newMonth },
                                onDayChanged = { newDay -> dayState.intValue = newDay },
                                onHourChanged = { newHour -> hourState.intValue = newHour },
                                onMinuteChanged = { newMinute -> minuteState.intValue = newMinute }
                            )

                            // 底部安全区域
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Day 1 is set first because getActualMaximum recomputes all fields: if the current day were 31
 * and the month set to February, lenient normalisation would move to March and return 31; with day
 * 1, year 2024 and month 1 it returns 29.
 */
private fun getMaxDayOfMonth(year: Int, month: Int): Int {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH,  month)
    return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
}


/**
 * Lays out cancel on the left, the title filling the middle through weight(1f) and centred, and
 * confirm on the right; it only forwards taps to the callbacks it is given.
 */
@Composable
private fun DatePickerHeader(
    title: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "取消",
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onCancel
            ),
            color = textDarkGray,
            fontSize = 15.sp
        )

        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = textDarkGray,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        Text(
            text = "确定",
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onConfirm
            ),

            color = textDarkGray,
            fontSize = 15.sp
        )
    }
}

/**
 * Keeps its own copy of each selection so the day wheel can react to year and month changes, and
 * mirrors every change to the parent through the on*Changed callbacks; the parent's states are
 * what onConfirm reads.
 */
@Composable
private fun DatePickerContent(yearDefaultSelected: Int,
                              monthDefaultSelected: Int,
                              dayDefaultSelected: Int,
                              hourDefaultSelected: Int,
                              minuteDefaultSelected: Int,
                              showDay: Boolean,
                              showTime: Boolean,
                              yearRange: IntRange,
                              onYearChanged: (Int) -> Unit,
                              onMonthChanged: (Int) -> Unit,
                              onDayChanged: (Int) -> Unit,
                              onHourChanged: (Int) -> Unit,
                              onMinuteChanged: (Int) -> Unit) {
    val yearSelectedState = remember { mutableIntStateOf(yearDefaultSelected) }
    val monthSelectedState = remember { mutableIntStateOf(monthDefaultSelected) }
    val daySelectedState = remember { mutableIntStateOf(dayDefaultSelected) }
    val hourSelectedState = remember { mutableIntStateOf(hourDefaultSelected) }
    val minuteSelectedState = remember { mutableIntStateOf(minuteDefaultSelected) }

    // Keyed on the selected year and month, this is recomputed only when one of them changes and
    // sets the length of the day wheel; it uses the same day-1-first order as getMaxDayOfMonth.
    val maxDayOfMonth = remember(yearSelectedState.intValue, monthSelectedState.intValue) {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.YEAR, yearSelectedState.intValue)
            set(Calendar.MONTH, monthSelectedState.intValue)
        }
        calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧年份列
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The wheel index is the default year clamped into yearRange, e.g. range 2015..2035
            // with default 2010 gives 2015 at index 0, and the wheel's initial report then pushes
            // 2015 up to the parent.
            val years = yearRange.map { "${it}年" }
            DatePickerWheel(
                list = years,
                index = yearRange.indexOf(yearDefaultSelected.coerceIn(yearRange.first, yearRange.last))
            ) { newIndex ->
                val selectedValue = yearRange.elementAt(newIndex)
                // After a year change the day is clamped for the new year, e.g. 29 February 2024
                // changed to 2023 makes the day 28 and reports it to the parent.
                yearSelectedState.intValue = selectedValue
                onYearChanged(selectedValue)

                val currentMaxDay = getMaxDayOfMonth(selectedValue, monthSelectedState.intValue)
                if (daySelectedState.intValue > currentMaxDay) {
                    daySelectedState.intValue = currentMaxDay
                    onDayChanged(daySelectedState.intValue)
                }

            }
        }

        // 中间月份列
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // Labels run from 1月 to 12月 but the wheel index equals the zero-based Calendar month,
            // so no conversion is done in either direction.
            val months = (0..11).map { "${it + 1}月" }
            DatePickerWheel(
                list = months,
                index = monthDefaultSelected
            ) { newIndex ->
                monthSelectedState.intValue = newIndex
                // A month change clamps the day the same way, e.g. day 31 moving to month 3
                // (April) becomes 30.
                onMonthChanged(newIndex)

                val currentMaxDay = getMaxDayOfMonth(yearSelectedState.intValue, newIndex)
                if (daySelectedState.intValue > currentMaxDay) {
                    daySelectedState.intValue = currentMaxDay
                    onDayChanged(daySelectedState.intValue)
                }

            }
        }
        // The day wheel exists only when showDay is true; its list is 1..maxDayOfMonth, so it
        // shrinks or grows as year and month change.
        if (showDay) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The index is the day minus one, clamped to the list, so a stale day 31 in a
                // 30-day month still maps to a valid index.
                val days = (1..maxDayOfMonth).map { "${it}日" }
                DatePickerWheel(
                    list = days,
                    index = (daySelectedState.intValue - 1).coerceIn(0, maxDayOfMonth - 1)
                ) { newIndex ->
                    daySelectedState.intValue = newIndex + 1
                    onDayChanged(daySelectedState.intValue)
                }
            }
        }

        // 右侧时间列（时、分）
        if (showTime) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Hours are shown zero-padded, 00时 to 23时, and the index equals the hour of day.
                val hours = (0..23).map { "%02d时".format(it) }
                DatePickerWheel(
                    list = hours,
                    index = hourDefaultSelected
                ) { newIndex ->
                    hourSelectedState.intValue = newIndex
                    onHourChanged(hourSelectedState.intValue)
                }
            }
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Minutes 00分 to 59分 likewise use the minute value as the index.
                val minutes = (0..59).map { "%02d分".format(it) }
                DatePickerWheel(
                    list = minutes,
                    index = minuteDefaultSelected
                ) { newIndex ->
                    minuteSelectedState.intValue = newIndex
                    onMinuteChanged(minuteSelectedState.intValue)
                }
            }
        }
    }
}

/**
 * Shows the list in a snapping LazyColumn with a spacer above and below, so LazyColumn index i + 1
 * holds list entry i; whenever scrolling stops it reports the entry nearest the centre and
 * animates it exactly into the centre band.
 */
@Composable
private fun DatePickerWheel(
    list: List<String>,
    index: Int,
    onItemSelected: (index: Int) -> Unit
) {
    val itemHeight = 44.dp
    val pickerHeight = 250.dp
    // With a 250dp wheel and 44dp rows each spacer is (250 - 44) / 2 = 103dp, which is exactly the
    // gap that puts a row in the middle band.
    val scrollPadding = (pickerHeight - itemHeight) / 2

    val scope = rememberCoroutineScope()

    val density = LocalDensity.current

    // 计算初始滚动位置，使选中项位于中间
    val pos = remember(density, index) {
        val itemHeightPx = with(density) { itemHeight.toPx() }
        val padding = with(density) { scrollPadding.toPx() }
        if (index * itemHeightPx < padding) {
            Pair(0, (index * itemHeightPx).roundToInt())
        } else {
            Pair((index * itemHeightPx - padding ).div(itemHeightPx).toInt() + 1 , ((index * itemHeightPx - padding) % itemHeightPx).roundToInt())
        }
    }

    // rememberLazyListState uses these values only on first composition, so later changes to index
    // do not move the list by themselves; the list.size effect below and scrollToCenter do that.
    val listState = rememberLazyListState(pos.first, pos.second)
    val flingBehavior = rememberSnapFlingBehavior(listState)

    // The value is the LazyColumn index, spacers included, of the visible item whose centre is
    // closest to the viewport centre, or -1 before anything is laid out; derivedStateOf
    // re-evaluates it as layoutInfo changes during scrolling.
    val centeredItemIndex = remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val visibleItems = layoutInfo.visibleItemsInfo

            if (visibleItems.isEmpty()) {
                return@derivedStateOf -1
            }

            // For a 250dp viewport the centre is 125dp, which matches a row at offset 103 with
            // height 44 (centre 103 + 22).
            val viewportCenter = layoutInfo.viewportSize.height / 2f

            visibleItems.minByOrNull { itemInfo ->
                val itemCenter = itemInfo.offset + itemInfo.size / 2
                // itemInfo.size / 2 is integer division, and minByOrNull keeps the first item on a
                // tie.
                abs(itemCenter - viewportCenter)
            }?.index ?: -1
        }
    }

    // The padding is rounded to whole pixels so it can be passed as an Int scroll offset and
    // compared with item offsets in scrollToCenter.
    val paddingPx = remember(density) {
        with(density) { scrollPadding.toPx() }.roundToInt()
    }

    // The effect restarts on every change of isScrollInProgress and acts only when a scroll has
    // ended, including the initial false state; scrollToCenter then scrolls again, and its early
    // return stops that settle-and-scroll cycle once the item is centred.
    LaunchedEffect(listState.isScrollInProgress ) {
        if (!listState.isScrollInProgress) {
            if (centeredItemIndex.value != -1) {
                // 减去顶部占位项
                val i = (centeredItemIndex.value - 1).coerceIn(0, list.size - 1)
                onItemSelected(i)
                scrollToCenter(listState, paddingPx, i)
            }
        }
    }

    // 初始化选择
    LaunchedEffect(Unit) {
        // Reports the starting index once so the caller's state matches what the wheel shows
        // before any scroll.
        onItemSelected(index)
    }

    LaunchedEffect(list.size) {
        // When the list length changes, such as a day list going from 31 to 28 entries, the wheel
        // is re-centred on index, but only if index is still inside the new list.
        if (index < list.size) {
            scrollToCenter(listState, paddingPx, index)
        }
    }

    // The fixed 250dp height must equal pickerHeight, because the spacer and centre maths assume
    // that viewport height.
    Box(
        modifier = Modifier
            .width(100.dp)
            .height(pickerHeight),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            state = listState,
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = flingBehavior
        ) {
            // Top spacer: it lets list entry 0 scroll down into the centre band and shifts every
            // entry's LazyColumn index by one.
            item {
                Spacer(modifier = Modifier.height(scrollPadding))
            }

            items(list.size) { itemIndex ->
                val item = list[itemIndex]
                // selected compares itemIndex + 1 with the centred LazyColumn index to cancel the
                // spacer shift, so highlighting follows the scroll live while the callback fires
                // only after settling.
                DatePickerItem(
                    title = item,
                    selected = itemIndex + 1 == centeredItemIndex.value,
                    onClick = {
                        scope.launch {
                            // 点击某一项时，立即滚动到该位置并选择它
                            scrollToCenter(listState, paddingPx, itemIndex)
                        }
                    }
                )
            }

            // Bottom spacer: it lets the last entry scroll up into the centre band.
            item {
                Spacer(modifier = Modifier.height(scrollPadding))
            }
        }

        // 装饰线
        DatePickerDecorations(itemHeight)
    }
}

/**
 * Scrolls to LazyColumn index + 1, the row holding list entry index, with a negative offset of
 * paddingPx so that row's top rests paddingPx below the viewport top, e.g. 103px at density 1,
 * which is the centre band.
 */
internal suspend fun scrollToCenter(listState: LazyListState, paddingPx: Int, index: Int) {
    // 注意：我们滚动的是 paddingIndex = index + 1
    val paddingIndex = index + 1
    // Already centred: another scroll would stop again and re-run the settle effect without end.
    if (listState.layoutInfo.visibleItemsInfo.any { it.index == paddingIndex && it.offset == paddingPx }) return
    listState.animateScrollToItem(
        index = paddingIndex,
        scrollOffset = -paddingPx
    )
}

@Composable
private fun DatePickerItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The 44dp height must match itemHeight in DatePickerWheel, because the wheel's offset maths
    // assumes every row has this height.
    val itemHeight = 44.dp
    // Unselected rows are drawn at half opacity, and the selected row also uses a medium font
    // weight.
    val itemAlpha = if (selected) 1.0f else 0.5f

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(itemHeight)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = textDarkGray.copy(alpha = itemAlpha),
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws two thin lines at the top and bottom of a band one row high, centred in the wheel's Box,
 * marking the 103dp to 147dp window that centred rows occupy.
 */
@Composable
private fun BoxScope.DatePickerDecorations(itemHeight: Dp) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(itemHeight)
            .align(Alignment.Center)
    ) {
        // Stroke width is converted from 0.5dp to pixels inside the draw scope, which has the
        // density available.
        val strokeWidth = 0.5.dp.toPx()
        val width = size.width
        val height = size.height

        // 上分割线
        drawLine(
            color = addressPickerBorderColor,
            start = Offset(0f, 0f),
            end = Offset(width, 0f),
            strokeWidth = strokeWidth
        )

        // 下分割线
        drawLine(
            color = addressPickerBorderColor,
            start = Offset(0f, height),
            end = Offset(width, height),
            strokeWidth = strokeWidth
        )
    }
}

/**
 * The preview body is an empty theme block, so it renders no picker.
 */
@Preview("DatePicker")
@Composable
fun DatePickerPreview(){
    ElectricAppTheme {
    }
}

/**
 * Also empty: this preview shows only the theme with no content.
 */
@Preview("YearMonthPicker")
@Composable
fun YearMonthPickerPreview() {
    ElectricAppTheme {
    }
}
