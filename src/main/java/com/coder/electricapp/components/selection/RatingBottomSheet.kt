/*
 * Shows a bottom-anchored rating dialog. While visible, it keeps the chosen rating, the selected
 * issue ids, the description text and the fetched issue items in remembered state, and it loads
 * the issue items once through the repository. It then renders a close icon, five flower rating
 * options, a two-column issue grid, a text area limited to 100 characters and a submit button. The
 * child composables hold no state of their own: each gets current values and reports taps or edits
 * through callbacks, and RatingBottomSheet writes those into its state. Submitting passes rating,
 * issues and description to onSubmit, then calls onDismiss, so closing is left to the caller
 * flipping visible.
 */
package com.coder.electricapp.components.selection

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.coder.electricapp.R
import com.coder.electricapp.api.model.ServiceCommentItem
import com.coder.electricapp.api.repository.ServiceCommentRepository
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.ratingDialogBackground
import com.coder.electricapp.ui.theme.ratingDialogButtonBackground
import com.coder.electricapp.ui.theme.ratingDialogButtonTextColor
import com.coder.electricapp.ui.theme.ratingDialogCardBackground
import com.coder.electricapp.ui.theme.ratingDialogCloseIconColor
import com.coder.electricapp.ui.theme.ratingDialogSubmitButtonBackground
import com.coder.electricapp.ui.theme.ratingDialogSubtitleColor
import com.coder.electricapp.ui.theme.ratingDialogTextAreaBackground
import com.coder.electricapp.ui.theme.ratingDialogTitleColor
import com.coder.electricapp.ui.theme.white

/**
 * Entry point for the dialog. The caller owns visibility, and both dismiss paths (scrim, close
 * icon, back press) and a successful submit end in onDismiss, which is expected to set visible to
 * false.
 */
@Composable
fun RatingBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (rating: Int, issues: List<Int>, description: String) -> Unit
) {
    // All state below is remembered inside this branch, so it is forgotten when visible turns
    // false. Reopening starts again at rating 0 with no issues, empty text and a fresh fetch.
    if (visible) {

        val context = LocalContext.current
        // One repository per showing of the sheet, built from the current Context and reused
        // across recompositions.
        val repository = remember { ServiceCommentRepository(context) }
        // 0 means no flower chosen yet; valid choices are 1 to 5, and the submit button stays
        // disabled while this is 0.
        var rating by remember { mutableIntStateOf(0) }
        // A set, so an id can be selected at most once; Kotlin's set plus/minus keep insertion
        // order, so the list handed to onSubmit follows the order of selection.
        var selectedIssues by remember { mutableStateOf(setOf<Int>()) }
        var description by remember { mutableStateOf("") }
        // Stays empty until the fetch succeeds; the error callback does nothing, so on failure the
        // issue grid simply renders no buttons.
        var items by remember { mutableStateOf<List<ServiceCommentItem>>(emptyList()) }

        // Keyed on Unit, so this runs once each time the sheet enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            repository.getCommentItems(
                onSuccess = { data -> items = data },
                onError = { }
            )
        }

        // usePlatformDefaultWidth = false lets the content span the full window, so the scrim Box
        // can cover the screen and the card can reach both edges; back press and taps outside both
        // route to onDismiss.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            // 全屏遮罩：下层背景不能被点击，也不会被点穿
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ratingDialogBackground)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onDismiss
                    ),
                contentAlignment = androidx.compose.ui.Alignment.BottomCenter
            ) {
                // 弹窗主体：拦截事件，点击弹窗内空白区域不会关闭弹窗
                AnimatedVisibility(
                    visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
                    enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
                ) {
                    // The enter animation slides the card up from a full card height below,
                    // because the transition state starts false with target true on first
                    // composition.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                            .clickable(
                                // 拦截点击，不穿透
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { /* 空实现，阻断事件向下传递 */ }
                            ),
                        color = ratingDialogCardBackground,
                        // 背景色
                    ) {
                        // Scrolls vertically so the submit button stays reachable on short screens
                        // or with the keyboard up; padding is applied after verticalScroll, so it
                        // scrolls with the content.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                                .padding(20.dp)
                        ) {
                            // End arrangement pushes the single close icon to the right edge of
                            // the card.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.End
                            ) {
                                // Closing here skips onSubmit, so nothing chosen so far is
                                // reported.
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_topbar_close),
                                    contentDescription = "关闭",
                                    modifier = Modifier
                                        .size(25.dp)
                                        .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null,
                                            onClick = onDismiss
                                        ),
                                    tint = ratingDialogCloseIconColor
                                )
                            }

                            Spacer(modifier = Modifier.height(10.dp))

                            Text(
                                text = "您对本次售后服务满意吗？",
                                modifier = Modifier.fillMaxWidth(),
                                color = ratingDialogTitleColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )

                            Spacer(modifier = Modifier.height(36.dp))

                            // 五朵花
                            RatingStars(
                                rating = rating,
                                onRate = { rating = it }
                            )

                            Spacer(modifier = Modifier.height(36.dp))

                            Text(
                                text = "选择不满意的地方",
                                modifier = Modifier.fillMaxWidth(),
                                color = ratingDialogTitleColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )

                            Spacer(modifier = Modifier.height(15.dp))

                            // 问题选项按钮
                            IssueSelectionGrid(
                                items = items,
                                selected = selectedIssues,
                                onToggle = { id ->
                                    selectedIssues = if (selectedIssues.contains(id)) {
                                        // A new set is assigned rather than mutated, which is what
                                        // makes Compose recompose; e.g. selected {2, 5}, tapping 5
                                        // gives {2}.
                                        selectedIssues - id
                                    } else {
                                        // e.g. selected {2}, tapping 3 gives {2, 3}.
                                        selectedIssues + id
                                    }
                                }
                            )

                            Spacer(modifier = Modifier.height(15.dp))

                            // 输入框
                            DescriptionTextArea(
                                text = description,
                                onTextChange = { value ->
                                    description = value
                                }
                            )

                            Spacer(modifier = Modifier.height(15.dp))

                            // 提交按钮
                            SubmitButton(
                                enabled = rating > 0,
                                onClick = {
                                    onSubmit(rating, selectedIssues.toList(), description)
                                    onDismiss()
                                }
                            )

                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Single-choice row: only the flower whose value equals rating is filled, not every flower up to
 * it. With rating 3 only the third is filled; with rating 0 all five are empty. Spacing is
 * SpaceEvenly, so the clickable area of each option is only as wide as its icon or label.
 */
@Composable
private fun RatingStars(
    rating: Int,
    onRate: (Int) -> Unit
) {
    // Indexed by star - 1, so value 1 pairs with the first label and 5 with the last; the list
    // must keep exactly five entries to match repeat(5).
    val labels = listOf(
        "非常不满意",
        "不满意",
        "一般",
        "满意",
        "非常满意"
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // star = index + 1 maps loop indexes 0 to 4 onto rating values 1 to 5.
        repeat(5) { index ->
            val star = index + 1
            // indication = null removes the ripple; a tap reports this option's value even if it
            // is already selected, so there is no way back to 0.
            Column(
                // 使得此按钮可点击
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onRate(star) }
                ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // image组件
                Icon(
                    painter = painterResource(
                        if (star == rating) R.drawable.ic_flower_fill else R.drawable.ic_flower_empty
                    ),
                    contentDescription = "评分 $star",
                    modifier = Modifier.size(20.dp),
                    // image组件默认会自带固定的颜色
                    tint = Color.Unspecified
                )

                Spacer(modifier = Modifier.height(5.dp))

                Text(
                    text = labels[index],
                    color = ratingDialogSubtitleColor,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Same five options and labels as RatingStars, laid out by a hand-written measure policy that
 * places equal gaps before, between and after the items.
 */
@Composable
private fun RatingStarsAdvanced(
    rating: Int,
    onRate: (Int) -> Unit
) {
    val labels = listOf(
        "非常不满意",
        "不满意",
        "一般",
        "满意",
        "非常满意"
    )

    // 各项同排，剩余宽度平均分配为间距，高度取最高的子项
    val measurePolicy = remember {
        // Built once via remember with no keys; it reads nothing from rating or onRate, so one
        // instance serves every recomposition.
        MeasurePolicy { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
            val contentWidth = placeables.sumOf { it.width }
            // With a bounded width the layout takes the full max width; unbounded, it shrinks to
            // the content and the gaps become 0.
            val width = if (constraints.hasBoundedWidth) constraints.maxWidth else contentWidth
            // With no children the height falls back to 0.
            val height = placeables.maxOfOrNull { it.height } ?: 0
            // Integer division leaves the remainder at the end: width 300 and five 40px items give
            // content 200 and gap 100 / 6 = 16. Items land at x = 16, 72, 128, 184, 240, ending at
            // 280 with 20px on the right. If content is wider than width, gap is clamped to 0 and
            // items run past the right edge.
            val gap = ((width - contentWidth) / (placeables.size + 1)).coerceAtLeast(0)
            layout(width, height) {
                var x = gap
                placeables.forEach { placeable ->
                    placeable.placeRelative(x, 0)
                    // Advances by the item's width plus one gap, so the next item starts after a
                    // gap-sized space.
                    x += placeable.width + gap
                }
            }
        }
    }

    // Layout 适合精细控制样式
    Layout(
        content = {
            repeat(5) { index ->
                val star = index + 1
                Column(
                    // 使得此按钮可点击
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onRate(star) }
                    ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // image组件
                    Icon(
                        painter = painterResource(
                            if (star == rating) R.drawable.ic_flower_fill else R.drawable.ic_flower_empty
                        ),
                        contentDescription = "评分 $star",
                        modifier = Modifier.size(20.dp),
                        // image组件默认会自带固定的颜色
                        tint = Color.Unspecified
                    )

                    Spacer(modifier = Modifier.height(5.dp))

                    Text(
                        text = labels[index],
                        color = ratingDialogSubtitleColor,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        measurePolicy = measurePolicy
    )
}

/**
 * Same options again, but each column takes weight 1f, so every option gets exactly a fifth of the
 * row. The whole cell, not just the icon or label, is clickable, and labels are centred within
 * equal cells.
 */
@Composable
private fun RatingStarsWithWeight(
    rating: Int,
    onRate: (Int) -> Unit
) {
    val labels = listOf(
        "非常不满意",
        "不满意",
        "一般",
        "满意",
        "非常满意"
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(5) { index ->
            val star = index + 1
            Column(
                // 均分宽度
                modifier = Modifier
                    .weight(1f)
                    // 使得此按钮可点击
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onRate(star) }
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    painter = painterResource(
                        if (star == rating) R.drawable.ic_flower_fill else R.drawable.ic_flower_empty
                    ),
                    contentDescription = "评分 $star",
                    modifier = Modifier.size(20.dp),
                    tint = Color.Unspecified
                )

                Spacer(modifier = Modifier.height(5.dp))

                Text(
                    text = labels[index],
                    color = ratingDialogSubtitleColor,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Lays issue items out two per row, each button half the row width minus the 6dp gap, with 10dp
 * between rows. Selection is read from the passed set by id, and taps go back through onToggle
 * with the item's id.
 */
@Composable
private fun IssueSelectionGrid(
    items: List<ServiceCommentItem>,
    selected: Set<Int>,
    onToggle: (Int) -> Unit
) {
    // 每行两个按钮
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // chunked(2) splits e.g. five items into rows of 2, 2 and 1; an empty list produces no
        // rows.
        items.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) on every button shares the row width equally among the buttons in it.
                rowItems.forEach { item ->
                    IssueButton(
                        text = item.name,
                        selected = selected.contains(item.id),
                        onClick = { onToggle(item.id) },
                        modifier = Modifier.weight(1f)
                    )
                }

                // A lone last item gets a weighted spacer beside it, so it keeps half width
                // instead of stretching across the row.
                if (rowItems.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}


/**
 * Fixed 35dp-high toggle chip whose background and text colour switch with selected; it keeps no
 * state itself.
 */
@Composable
private fun IssueButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier (the row weight) comes first, then the fixed height and ripple-free
    // click handling are added on top.
    Surface(
        modifier = modifier
            .height(35.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        shape = RoundedCornerShape(4.dp),
        color = if (selected) {
            // 选中按钮颜色
            ratingDialogSubmitButtonBackground
        } else {
            // 未选中按钮颜色
            ratingDialogButtonBackground
        }
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            Text(
                text = text,
                color = if (selected) {
                    // 选中按钮文字颜色
                    white
                } else {
                    // 未选中按钮文字颜色
                    ratingDialogButtonTextColor
                },
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Controlled text field: the shown text always comes from the parent, and edits only take effect
 * once the parent writes them back through onTextChange. A counter in the bottom-right corner
 * shows the current length against 100.
 */
@Composable
private fun DescriptionTextArea(
    text: String,
    onTextChange: (String) -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(95.dp),
        shape = RoundedCornerShape(5.dp),
        // 文本输入框背景色
        color = ratingDialogTextAreaBackground
    ) {
        // The Box holds both the text column and the counter, so the counter is drawn over the
        // bottom-right of the padded area rather than below it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp)
        ) {
            // A Column parent is what gives the text field's weight(1f) meaning, letting it take
            // the full height inside the padding.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // BasicTextField（基础文本框）：内核输入框，不带Material默认样式边框、下划线、背景，一切样式自定义
                BasicTextField(
                    value = text,
                    onValueChange = {
                        // 事件拦截,提前拦截，
                        if (it.length <= 100) { // 非法限制（输入长度超 100）：onValueChange（外部回调）：直接屏蔽、不修改文本、不让新值传入 MutableState
                            // Over-long edits are dropped whole rather than cut down: at 98
                            // characters, pasting 5 more gives 103, so nothing is forwarded and
                            // the field stays at 98.
                            onTextChange(it)
                        }
                    },

                    // weight：占满父容器 Column 的剩余高度
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textStyle = TextStyle(
                        // 输入文本本身颜色
                        color = ratingDialogTitleColor,
                        fontSize = 12.sp,
                        lineHeight = 22.sp
                    ),
                    decorationBox = { innerTextField ->
                        // Layout默认从上左对齐
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = androidx.compose.ui.Alignment.TopStart
                        ) {
                            // 输入框内的占位文字
                            if (text.isEmpty()) {
                                // Shown only while the parent's text is empty, drawn underneath
                                // the inner field in the same top-start Box, with the same size
                                // and line height so the two line up.
                                Text(
                                    text = "请描述具体情况，有助于我们优化服务",
                                    // 输入框内占位文本颜色
                                    color = ratingDialogSubtitleColor,
                                    fontSize = 12.sp,
                                    lineHeight = 22.sp
                                )
                            }
                            // 此要素是用户实际输入的内容
                            innerTextField()
                        }
                    }
                )
            }

            // 字数统计，对齐到父组件 Box 的右下角
            Text(
                text = "${text.length}/100",
                modifier = Modifier.align(Alignment.BottomEnd),
                color = ratingDialogSubtitleColor,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Fills the width at 49dp high. When disabled it stays clickable but runs an empty handler, and
 * swaps to the unselected background and subtitle text colour, so only the look and the ignored
 * tap mark the state.
 */
@Composable
private fun SubmitButton(
    enabled: Boolean,
    onClick: () -> Unit
) {
    // The chosen handler is captured per recomposition, so once rating becomes positive the next
    // composition passes the real onClick.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(49.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = if (enabled) onClick else {{ }}
            ),
        shape = RoundedCornerShape(4.dp),
        color = if (enabled) {
            ratingDialogSubmitButtonBackground
        } else {
            // 这里修改禁用状态的颜色
            ratingDialogButtonBackground
        }
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The label is fixed text; only its colour follows enabled.
            Text(
                text = "匿名提交",
                color = if (enabled) white
                // 这里修改禁用状态的文字颜色
                else ratingDialogSubtitleColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}


/**
 * Design-time preview that shows the sheet already visible inside the app theme, with no-op
 * callbacks.
 */
@Preview
@Composable
fun RatingBottomSheetPreview() {
    // Wraps the sheet in the app theme, so colours not supplied by the rating dialog's own theme
    // values resolve from ElectricAppTheme.
    ElectricAppTheme {
        // visible = true renders the sheet immediately; dismiss and submit do nothing, so it stays
        // open.
        RatingBottomSheet(
            visible = true,
            onDismiss = { },
            onSubmit = { _, _, _ -> }
        )
    }
}
