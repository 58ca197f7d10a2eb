/*
 * Shows a bottom-sheet dialog for choosing a province, city and district from
 * ChinaAddressDataManager, using three snapping scroll wheels. AddressPicker owns the dialog and
 * loads the data each time it opens. It also holds the chosen names, which the confirm action
 * turns into an AddressInfo with codes looked up by name. AddressPickerContent keeps the columns
 * consistent: a new province rebuilds the city list, a new city rebuilds the district list, and a
 * stale pick falls back to the first entry. Each AddressPickerWheel reports the option that
 * settles in the centre slot, which AddressPickerDecorations frames with two lines, and picks
 * travel upward only through callbacks.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * 地址选择器组件
 * 包含省/市/区三列滚动选择器，支持滚动吸附功能
 *
 * @param title 选择器标题
 * @param info 当前选中的地址信息
 * @param onAddressSelected 地址选择回调
 * @param onDismiss 关闭选择器回调
 * @param show 控制选择器显示隐藏
 */
@Composable
fun AddressPicker(
    title: String = "选择地址",
    info: AddressInfo = AddressInfo("北京市", "110000", "北京市", "110100000000", "朝阳区", "110105000000"),
    onAddressSelected: (AddressInfo) -> Unit,
    onDismiss: () -> Unit,
    show: Boolean
) {
    // 在这里获取Context，确保在Composable上下文中调用
    val context = LocalContext.current

    // These states are remembered inside the show branch, so closing the picker drops them and
    // each opening starts again from info.
    if (show) {
        var selectedProvince by remember { mutableStateOf(info.province) }
        var selectedCity by remember { mutableStateOf(info.city) }
        var selectedArea by remember { mutableStateOf(info.area) }
        var dataLoaded by remember { mutableStateOf(false) }

        // 加载地址数据（如果尚未加载）
        LaunchedEffect(Unit) {
            // 确保数据已加载，即使已经加载过也会安全地执行
            ChinaAddressDataManager.loadAddressData(context)
            // The wheels compose only after this flag flips, so they are built once the data
            // manager has been filled; the province list is remembered without a key and would not
            // be read again later.
            dataLoaded = true
        }

        // usePlatformDefaultWidth is off so the backdrop Box can fill the whole window instead of
        // the platform's default dialog width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            // A tap anywhere on the dimmed backdrop dismisses the picker; indication is null so no
            // ripple is drawn across the screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.2f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onDismiss() },
                contentAlignment = Alignment.BottomCenter
            ) {
                // 选择器内容
                AnimatedVisibility(
                    visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
                    enter = slideInVertically(initialOffsetY = { it }) +fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { it }) +fadeOut()
                ) {
                    // Only the top corners are rounded because the backdrop's BottomCenter
                    // alignment anchors the sheet to the bottom edge.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { /* 阻止点击内容时关闭选择器 */ },
                        color = white
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // 顶部操作栏
                            AddressPickerHeader(
                                title = title,
                                onConfirm = {
                                    // 更新地址信息
                                    val newInfo = AddressInfo(
                                        province = selectedProvince,
                                        provinceCode = ChinaAddressDataManager.getProvinceCode(selectedProvince),
                                        city = selectedCity,
                                        cityCode = ChinaAddressDataManager.getCityCode(selectedCity),
                                        area = selectedArea,
                                        areaCode = ChinaAddressDataManager.getAreaCode(selectedArea)
                                    )
                                    onAddressSelected(newInfo)
                                    onDismiss()
                                },
                                onCancel = onDismiss
                            )

                            // 滚动列选择器 - 仅当数据加载完成后显示
                            if (dataLoaded) {
                                // The wheels are seeded from info, and later picks come back only
                                // through the three callbacks, which keep the selected values here
                                // in step for the confirm action. If confirm is tapped before
                                // loading finishes, it returns info's names with freshly looked-up
                                // codes.
                                AddressPickerContent(
                                    province = info.province,
                                    city = info.city,
                                    area = info.area,
                                    onProvinceSelected = { selectedProvince = it },
                                    onCitySelected = { selectedCity = it },
                                    onAreaSelected = { selectedArea = it }
                                )
                            }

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
 * 地址选择器头部操作栏
 */
@Composable
private fun AddressPickerHeader(
    title: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // The title gets weight 1f, so it takes all the space between the two buttons and centres its
    // text there, while the buttons keep their natural width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 取消按钮
        Text(
            text = "取消",
            color = textDarkGray,
            fontSize = 15.sp,
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                onCancel()
            }
        )

        // 标题
        Text(
            text = title,
            color = textDarkGray,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f)
        )

        // 确定按钮
        Text(
            text = "确定",
            color = textDarkGray,
            fontSize = 15.sp,
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                onConfirm()
            }
        )
    }
}

/**
 * 地址选择器内容区域
 */
@Composable
private fun AddressPickerContent(
    province: String,
    city: String,
    area: String,
    onProvinceSelected: (String) -> Unit,
    onCitySelected: (String) -> Unit,
    onAreaSelected: (String) -> Unit
) {
    // Local copies of the picks drive the cascading list lookups below; the parent learns of
    // changes only through the callbacks.
    var selectedProvince by remember { mutableStateOf(province) }
    var selectedCity by remember { mutableStateOf(city) }
    var selectedArea by remember { mutableStateOf(area) }

    // 使用ChinaAddressDataManager获取真实的省市区数据
    val provinces = remember { ChinaAddressDataManager.getProvinces().map { it.name } }

    // 根据选中的省份获取对应的城市
    val cities = remember(selectedProvince) {
        // Keyed on selectedProvince, so the city column is rebuilt only when the province changes.
        ChinaAddressDataManager.getCitiesByProvince(selectedProvince).map { it.name }
    }

    // 根据选中的城市获取对应的区县
    val areas = remember(selectedCity) {
        ChinaAddressDataManager.getAreasByCity(selectedCity).map { it.name }
    }

    // 当省市变化时，确保选中项在新列表中有效
    LaunchedEffect(selectedProvince) {
        // Runs after a province change: if the current city is not in the new list, the first city
        // is chosen and reported, and an empty list leaves the old city in place. Setting
        // selectedCity here also rebuilds the district list and triggers the next effect, so one
        // province change cascades down to the district.
        if (cities.isNotEmpty() && !cities.contains(selectedCity)) {
            selectedCity = cities.first()
            onCitySelected(selectedCity)
        }
    }

    LaunchedEffect(selectedCity) {
        // This is the same fallback one level down; if the district list is empty, the previous
        // district stays selected.
        if (areas.isNotEmpty() && !areas.contains(selectedArea)) {
            selectedArea = areas.first()
            onAreaSelected(selectedArea)
        }
    }

    // The 250.dp height equals containerHeight inside each wheel, so the three wheels fill the row
    // exactly.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 省列
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // initialIndex comes from the names given when the content was created, not from the
            // live picks; a missing name makes indexOf return -1, which coerceAtLeast turns into
            // the first row.
            AddressPickerWheel(
                options = provinces,
                initialIndex = provinces.indexOf(province).coerceAtLeast(0),
                onItemSelected = { index ->
                    if (index < provinces.size) {
                        // Indexes at or above the current list size are ignored instead of being
                        // read out of range.
                        selectedProvince = provinces[index]
                        onProvinceSelected(selectedProvince)
                    }
                }
            )
        }

        // 市列
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // When the original city is not in the rebuilt list, this index becomes 0, matching
            // the first-city fallback above.
            AddressPickerWheel(
                options = cities,
                initialIndex = cities.indexOf(city).coerceAtLeast(0),
                onItemSelected = { index ->
                    if (index < cities.size) {
                        selectedCity = cities[index]
                        onCitySelected(selectedCity)
                    }
                }
            )
        }

        // 区列
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            AddressPickerWheel(
                options = areas,
                initialIndex = areas.indexOf(area).coerceAtLeast(0),
                onItemSelected = { index ->
                    if (index < areas.size) {
                        selectedArea = areas[index]
                        onAreaSelected(selectedArea)
                    }
                }
            )
        }
    }
}

/**
 * 滚动轮选择器 - 使用LazyColumn实现滚动效果
 *
 * @param options 选项列表
 * @param initialIndex 初始选中项索引
 * @param onItemSelected 选项选中回调
 */
@Composable
private fun AddressPickerWheel(
    options: List<String>,
    initialIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    // This must stay equal to the 44.dp height of AddressPickerItem, because every scroll position
    // below is computed in multiples of it.
    val itemHeight = 44.dp
    val containerHeight = 250.dp
    // The spacers above and below the options use this height, (250 − 44) / 2 = 103.dp, so that
    // even the first and last options can reach the centre slot.
    val paddingTop = (containerHeight - itemHeight) / 2

    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current

    // 根据初始索引计算列表的初始滚动位置
    val (initialItemIndex, initialItemOffset) = remember(density, initialIndex, options.size) {
        if (options.isEmpty()) {
            0 to 0
        } else {
            val safeIndex = initialIndex.coerceIn(0, options.size - 1)
            val itemHeightPx = with(density) { itemHeight.toPx() }
            val topPaddingPx = with(density) { paddingTop.toPx() }
            // To centre option k, its top (at paddingTop + k·itemHeight in list coordinates) must
            // sit paddingTop below the viewport top, so the list has to scroll exactly
            // k·itemHeight.
            val targetScrollPx = safeIndex * itemHeightPx

            // While that scroll is shorter than the top spacer, the spacer (item 0) stays the
            // first visible item and is partly scrolled off. At density 1, k = 2 gives 88 px < 103
            // px, so the result is item 0 at offset 88.
            if (targetScrollPx < topPaddingPx) {
                0 to targetScrollPx.roundToInt()
            } else {
                // Past the spacer, the remaining distance is split into whole option rows plus a
                // remainder, with +1 to skip the spacer. At density 1, k = 5 gives 220 − 103 = 117
                // and 117 / 44 = 2 rows, so item 3 at offset 29, which is option 2's top scrolled
                // 29 px out of view.
                val offsetPx = targetScrollPx - topPaddingPx
                (offsetPx / itemHeightPx).toInt() + 1 to (offsetPx % itemHeightPx).roundToInt()
            }
        }
    }
    // The computed position applies only when the state is first created; later list changes are
    // realigned by the scrollToCenter effects.
    val listState = rememberLazyListState(initialItemIndex, initialItemOffset)

    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    // 当前位于视口中心的项索引（含顶部填充项）
    val selectedIndex by remember {
        // Picks the visible item whose centre lies nearest the viewport centre and returns its
        // LazyColumn index, where 0 and options.size + 1 are the spacers, or -1 before any layout.
        // Because layoutInfo is read inside derivedStateOf, the rows recompose only when that
        // index changes.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val visibleItems = layoutInfo.visibleItemsInfo

            if (visibleItems.isNotEmpty()) {
                val centerOffset = layoutInfo.viewportSize.height / 2f
                val centerItem = visibleItems.minByOrNull {
                    val itemCenter = it.offset + it.size / 2
                    abs(itemCenter - centerOffset)
                }
                centerItem?.index ?: -1
            } else {
                -1
            }
        }
    }

    // This is the pixel form of paddingTop, rounded so it can be compared with the integer offsets
    // in layoutInfo.
    val scrollOffset = remember(density) { with(density) { paddingTop.toPx().roundToInt() } }

    // 将指定项滚动到中心位置（顶部填充项占一个位置）
    suspend fun scrollToCenter(index: Int) {
        if (options.isEmpty()) return
        // Already centred: another scroll would stop again and re-run the settle effect without end.
        if (listState.layoutInfo.visibleItemsInfo.any { it.index == index + 1 && it.offset == scrollOffset }) return
        // The +1 skips the top spacer, and the negative offset leaves the item's top scrollOffset
        // pixels below the viewport top, which is exactly the framed centre slot.
        listState.animateScrollToItem(index + 1, -scrollOffset)
    }

    // 监听滚动状态变化，确保滚动停止时触发选中回调
    val isScrolling = listState.isScrollInProgress
    // Reading isScrollInProgress during composition restarts this effect every time scrolling
    // starts or stops, and only the stopped case does any work. It also runs once on first
    // composition, which reports the starting item.
    LaunchedEffect(isScrolling) {
        // 当滚动停止时，确保选中项被更新并对齐到中心
        if (!listState.isScrollInProgress && selectedIndex != -1 && options.isNotEmpty()) {
            // Subtracting 1 turns the list index into an option index, and coerceIn maps a centred
            // top spacer to the first option and a centred bottom spacer to the last.
            val safeSelectedIndex = (selectedIndex - 1).coerceIn(0, options.size - 1)
            onItemSelected(safeSelectedIndex)
            // The pick is reported before the alignment starts, so the callback has already run
            // even if a new scroll cancels the centring animation.
            scrollToCenter(safeSelectedIndex)
        }
    }

    // 监听数据变化，确保与数据同步
    LaunchedEffect(options, initialIndex) {
        if (options.isNotEmpty()) {
            // Whenever the list or the starting index changes, the starting option is reported at
            // once, without waiting for a scroll to settle.
            onItemSelected(initialIndex.coerceIn(0, options.size - 1))
        }
    }

    // 列表数据变化时，确保滚动到正确位置
    LaunchedEffect(options) {
        // The list state keeps its old position when the options change, so this realigns the
        // wheel to initialIndex; if initialIndex lies beyond the new list, the wheel is not moved.
        if (options.isNotEmpty() && initialIndex < options.size) {
            scrollToCenter(initialIndex.coerceIn(0, options.size - 1))
        }
    }

    // TopStart pins the list to the top of the box, while the decorations centre themselves with
    // their own alignment.
    Box(
        modifier = Modifier
            .width(100.dp)
            .height(containerHeight),
        contentAlignment = Alignment.TopStart
    ) {
        // 滚动选择器
        if (options.isNotEmpty()) {
            LazyColumn(
                state = listState,
                horizontalAlignment = Alignment.CenterHorizontally,
                flingBehavior = flingBehavior
            ) {
                // 顶部填充
                item {
                    // The spacers take list indexes 0 and options.size + 1, which is why option
                    // indexes are shifted by one throughout this wheel.
                    Spacer(modifier = Modifier.height(paddingTop))
                }

                // 选项列表
                items(options.size) { index ->
                    val isSelected = index + 1 == selectedIndex // 考虑顶部填充项

                    AddressPickerItem(
                        text = options[index],
                        selected = isSelected,
                        onClick = {
                            coroutineScope.launch {
                                // A tap only starts the scroll; the selection callback fires from
                                // the settle effect once the animation stops.
                                val safeIndex = index.coerceIn(0, options.size - 1)
                                scrollToCenter(safeIndex)
                            }
                        }
                    )
                }

                // 底部填充
                item {
                    Spacer(modifier = Modifier.height(paddingTop))
                }
            }
        }

        // 上下边界线
        AddressPickerDecorations(itemHeight)
    }
}

/**
 * 滚动选择器项
 */
@Composable
private fun AddressPickerItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Rows away from the centre are drawn at half opacity with normal weight, and the centred row
    // at full opacity with medium weight.
    val alpha = if (selected) 1.0f else 0.5f

    // This 44.dp must match itemHeight in AddressPickerWheel, or the centring math and the framed
    // slot drift apart.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textDarkGray.copy(alpha = alpha),
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * 选择器装饰（上下边界线）
 */
@Composable
private fun BoxScope.AddressPickerDecorations(itemHeight: Dp) {
    // 当前选中项指示区域（上下边界线）
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(itemHeight)
            .align(Alignment.Center)
    ) {
        // Half a dp is converted to pixels so the lines stay thin on any density. The canvas is
        // one item tall and centred in the 250.dp wheel box, so its top and bottom lines frame
        // exactly the slot that scrollToCenter fills.
        val lineWidth = 0.5.dp.toPx()

        // 上边界线
        drawLine(
            color = addressPickerBorderColor,
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            strokeWidth = lineWidth
        )

        // 下边界线
        drawLine(
            color = addressPickerBorderColor,
            start = Offset(0f, size.height),
            end = Offset(size.width, size.height),
            strokeWidth = lineWidth
        )
    }
}

// 预览
@Preview(showBackground = true)
@Composable
fun AddressPickerPreview() {
    // The preview uses the default title and info with show set to true, so the sheet is composed
    // right away.
    ElectricAppTheme {
        AddressPicker(
            onAddressSelected = {},
            onDismiss = {},
            show = true
        )
    }
}
