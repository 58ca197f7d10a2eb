/*
 * Shows a modal brightness picker: a dimmed backdrop, a white panel and a slider with a percentage
 * label above it. The dialog keeps the working value in a float state, seeded from
 * currentBrightness. Taps and drags on the track become whole numbers from 0 to 100 in
 * CustomSliderTrack, then pass up through CustomBrightnessSlider (turned to Float) and
 * BrightnessDialogContent into that state. The confirm text hands the value to onConfirm as an
 * Int. A click on the backdrop calls onDismiss, while clicks on the panel are swallowed by its
 * empty clickable. While isLoading is true, the track has no gesture handlers and a spinner
 * replaces the confirm text. Two nested AnimatedVisibility blocks are used: the outer one fades
 * the backdrop. The inner one starts from a MutableTransitionState of false, so the panel scales
 * and fades in whenever it enters composition.
 */
package com.coder.electricapp.components.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.applicationDialogBackground
import com.coder.electricapp.ui.theme.applicationDialogSubtitle
import com.coder.electricapp.ui.theme.applicationDialogTitle
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.white
import kotlin.ranges.coerceIn

/**
 * 灯光亮度调节对话框
 *
 * 功能特点：
 * - 支持0-100%亮度调节
 * - 实时预览亮度数值
 * - 加载状态显示
 * - 流畅的动画效果
 *
 * @param showDialog 控制对话框显示状态
 * @param currentBrightness 当前亮度值（0-100）
 * @param isLoading 是否正在加载
 * @param onDismiss 取消关闭对话框回调
 * @param onConfirm 确认设置亮度回调
 */
@Composable
fun BrightnessAdjustDialog(
    showDialog: Boolean, // 对话框显示状态，控制动画效果
    currentBrightness: Int, // 当前亮度值（0-100）
    isLoading: Boolean = false, // 加载状态，控制UI和操作禁用
    onDismiss: () -> Unit = {}, // 取消回调，允许调用者执行额外操作
    onConfirm: (Int) -> Unit = {} // 确认回调，将当前亮度值传递给调用者
) {
    // 滑块值状态
    val sliderValue = remember { mutableFloatStateOf(currentBrightness.toFloat()) }
    
    // 对话框显示时重置滑块值
    LaunchedEffect(showDialog, currentBrightness) {
        // The effect is keyed on both showDialog and currentBrightness, so it restarts when the
        // dialog opens and when the caller's brightness changes. It writes only while the dialog
        // is shown. Closing the dialog leaves the slider where it was, but the next opening
        // discards any unconfirmed drag. For example, the dialog opens at 60 and the user drags to
        // 85, then dismisses. On the next opening showDialog flips back to true, and the slider
        // returns to 60. A change to currentBrightness while the dialog is open also overwrites
        // the user's in-progress value.
        if (showDialog) {
            // Every write to sliderValue is a whole number: this one comes from an Int, and the
            // track only reports Ints. So the toInt() calls used for display and for onConfirm
            // lose nothing.
            sliderValue.floatValue = currentBrightness.toFloat()
        } 
    }

    // 使用AnimatedVisibility实现对话框显示/隐藏动画
    AnimatedVisibility(
        visible = showDialog,
        // 背景淡入动画配置
        enter = fadeIn(
            animationSpec = tween(
                durationMillis = 300, // 300毫秒的淡入动画
            ),
            initialAlpha = 0f // 从透明开始
        ),
        // 背景淡出动画配置
        exit = fadeOut(animationSpec = tween(
            durationMillis = 200 // 200毫秒的淡出动画
        ), targetAlpha = 0f) // 完全透明
    ) {
        // 外层 Box，用于放置背景遮罩
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(applicationDialogBackground), // 遮罩背景色
            contentAlignment = Alignment.Center
        ) {
            // 背景点击层 - 点击背景时调用取消回调
            Box(modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onDismiss))
            // 内层 AnimatedVisibility，用于显示/隐藏对话框主体内容
            AnimatedVisibility(
                visibleState = remember { MutableTransitionState(false) }.apply { targetState = showDialog },
                // 缩放 + 淡入动画组合
                enter = scaleIn(
                    animationSpec = spring<Float>(
                        dampingRatio = 0.5f, // 阻尼比，控制弹簧效果
                        stiffness = 200f, // 刚度，控制动画速度
                    ),
                    initialScale = 0.8f // 从80%大小开始放大
                ) + fadeIn(
                    animationSpec = tween(
                        durationMillis = 300, // 300毫秒的淡入
                        delayMillis = 100 // 延迟100毫秒
                    ),
                    initialAlpha = 0f // 从透明开始
                ),
                // 缩放 + 淡出动画组合
                exit = scaleOut(
                    animationSpec = tween(durationMillis = 200), // 200毫秒的缩放动画
                    targetScale = 0.8f // 缩小到80%
                ) + fadeOut(
                    animationSpec = tween(durationMillis = 200), // 200毫秒的淡出
                    targetAlpha = 0f // 完全透明
                )
            ) {
                // 对话框内容容器
                Box(modifier = Modifier
                    .width(390.dp) // 固定宽度390dp
                    .padding(horizontal = 20.dp) // 水平内边距20dp
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null // 无点击波纹效果
                    ) {
                        // 空lambda，阻止事件传播到父级背景
                    }, contentAlignment = Alignment.TopCenter // 顶部居中对齐
                ) {
                    // 亮度调节对话框内容主体
                    BrightnessDialogContent(
                        brightness = sliderValue.floatValue.toInt(), // 当前滑块值转换为整数
                        isLoading = isLoading, // 加载状态
                        onValueChange = { newValue: Float ->
                            sliderValue.floatValue = newValue
                        }, // 滑块值变化时更新状态
                        onConfirm = {
                            onConfirm(sliderValue.floatValue.toInt()) // 确认时传递当前整数值
                        },
                        modifier = Modifier.offset(y = 30.dp) // 向下偏移30dp，为图标留出空间
                    )

                    // 顶部图标 - 显示在对话框标题位置
                    BrightnessDialogIcon() // 亮度调节图标
                }
            }
        }
    }
}

/**
 * 亮度调节对话框顶部图标
 *
 * 功能：
 * - 显示亮度调节图标
 * - 提供视觉标识
 * - 品牌色背景设计
 */
@Composable
private fun BrightnessDialogIcon() {
    // 图标容器
    Box(
        modifier = Modifier
            .size(60.dp) // 60x60dp尺寸
            .background(
                greenPrimary, // 品牌色背景
                RoundedCornerShape(30.dp) // 完全圆角，形成圆形
            ),
        contentAlignment = Alignment.Center // 内容居中
    ) {
        // 亮度调节图标
        Icon(
            painter = painterResource(R.drawable.ic_check), // 图标资源
            contentDescription = "亮度调节", // 无障碍标签
            modifier = Modifier.size(30.dp), // 图标尺寸30x30dp
            tint = white // 白色图标
        )
    }
}

/**
 * 亮度调节对话框主体内容
 *
 * 功能：
 * - 显示滑块
 * - 显示文字说明
 * - 显示按钮或加载指示器
 * - 提供用户交互界面
 *
 * @param brightness 当前亮度值（0-100）
 * @param isLoading 加载状态
 * @param onValueChange 滑块值变化回调
 * @param onConfirm 确认按钮点击回调
 * @param modifier Modifier 修饰符，用于自定义对话框内容的外观和行为
 */
@Composable
private fun BrightnessDialogContent(
    brightness: Int, // 当前亮度值（0-100）
    isLoading: Boolean = false, // 加载状态，控制UI和操作禁用
    onValueChange: (Float) -> Unit, // 滑块值变化回调
    onConfirm: () -> Unit, // 确认按钮点击回调
    modifier: Modifier = Modifier // 修饰符，继承自外层容器
) {
    // 对话框内容容器，应用传入的 modifier
    Column(
        modifier = modifier
            .fillMaxWidth() // 占满父容器宽度
            .clip(RoundedCornerShape(15.dp)) // 圆角裁剪
            .background(white) // 白色背景
            .padding(horizontal = 20.dp, vertical = 16.dp), // 内边距
        horizontalAlignment = Alignment.CenterHorizontally // 水平居中对齐
    ) {
        // 顶部预留空间，为图标留出位置
        Spacer(modifier = Modifier.height(38.dp))

        // 自定义亮度滑块，使用传入的亮度值并支持加载状态
        CustomBrightnessSlider(
            brightness = brightness,
            enabled = !isLoading,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth()
        )

        // 滑块和说明文字之间的间距
        Spacer(modifier = Modifier.height(16.dp))
        
        // 说明文字，提示用户操作方法
        Text(
            text = "左右滑动可以调节灯光亮度(0%-100%)", // 操作提示
            color = applicationDialogSubtitle, // 次要文字颜色
            fontSize = 14.sp, // 字体大小14sp
            fontWeight = FontWeight.Medium, // 中等字重
            textAlign = TextAlign.Center, // 居中对齐
            lineHeight = 22.sp, // 行高22sp
        )

        // 说明文字和按钮之间的间距
        Spacer(modifier = Modifier.height(40.dp))
        
        // 根据加载状态显示不同内容
        if (isLoading) {
            // 加载指示器
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp), // 24dp尺寸
                color = greenPrimary, // 品牌色
                strokeWidth = 2.dp, // 线条宽度2dp
            )
        } else {
            // 确认按钮
            Text(
                text = "确定", // 按钮文字
                modifier = Modifier
                    .clickable { onConfirm() } // 点击确认
                    .padding(vertical = 8.dp), // 垂直内边距
                color = greenPrimary, // 品牌色文字
                fontSize = 18.sp, // 字体大小18sp
                fontWeight = FontWeight.Medium, // 中等字重
                textAlign = TextAlign.Center // 居中对齐
            )
        }

        // 底部预留空间
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * 自定义亮度滑块
 *
 * 功能：
 * - 美观的滑块样式
 * - 支持拖拽和点击交互
 * - 实时显示亮度数值
 * - 动画效果流畅
 *
 * @param brightness 当前亮度值（0-100）
 * @param enabled 滑块启用状态，控制是否可以与滑块交互
 * @param onValueChange 值变化回调
 * @param modifier 修饰符，用于自定义滑块的尺寸和样式
 */
@Composable
private fun CustomBrightnessSlider(
    brightness: Int, // 当前亮度值（0-100）
    enabled: Boolean = true, // 启用状态，控制是否可以与滑块交互
    onValueChange: (Float) -> Unit, // 值变化回调，传递浮点值
    modifier: Modifier = Modifier // 修饰符，继承自外层容器
) {
    // 滑块容器，使用BoxWithConstraints获取最大宽度信息
    BoxWithConstraints(
        modifier = modifier.height(80.dp) // 高度80dp，为标签预留空间
    ) {
        // 当前亮度比例，用于计算标签位置
        val ratio = brightness / 100f // 亮度比例（0-1）
        
        // 滑块拇指尺寸，用于计算可用宽度
        val thumbSize = 24.dp // 拇指直径
        
        // 计算标签偏移量，考虑滑块两端的空间
        val offset = thumbSize + (maxWidth - thumbSize * 2) * ratio // 拇指尺寸 + 剩余宽度 * 比例

        // 亮度数值标签，显示在滑块上方
        Box(
            modifier = Modifier.offset(
                x = offset - 20.dp, // 偏移量左移20dp
                y = 0.dp // 顶部对齐
            ).wrapContentSize(), // 包裹内容尺寸
            contentAlignment = Alignment.TopStart // 左上对齐
        ) {
            // 亮度数值文字
            Text(
                text = "$brightness%", // 显示百分比符号
                modifier = Modifier
                    .background(white, RoundedCornerShape(8.dp)) // 白色背景和圆角
                    .padding(horizontal = 8.dp, vertical = 4.dp), // 内边距
                color = applicationDialogTitle, // 主要文字颜色
                fontSize = 16.sp, // 字体大小16sp
                fontWeight = FontWeight.Bold, // 粗体
                textAlign = TextAlign.Center // 居中对齐
            )
        }

        // 自定义滑块轨道
        CustomSliderTrack(
            brightness = brightness, // 当前亮度值，控制滑块位置
            enabled = enabled, // 启用状态，控制滑块交互和视觉表现
            onValueChange = { newValue ->
                onValueChange(newValue.toFloat()) // 包装回调，传递浮点值
            },
            modifier = Modifier
                .fillMaxWidth() // 占满宽度
                .offset(y = 40.dp) // 向下偏移40dp，为标签留出空间
        )
    }
}

/**
 * 自定义滑块轨道
 *
 * 功能：
 * - 实现滑块的交互逻辑
 * - 处理点击和拖拽事件
 * - 提供视觉反馈
 * - 支持启用/禁用状态
 *
 * @param brightness 当前亮度值（0-100），用于控制滑块拇指位置和轨道填充
 * @param enabled 滑块启用状态，控制是否可以与滑块交互
 *                - true: 滑块可交互
 *                - false: 滑块不可交互，显示为禁用状态
 * @param onValueChange 值变化回调，当滑块值发生变化时调用，传递新的亮度值（0-100）
 * @param modifier 修饰符，用于自定义滑块轨道的尺寸、位置和其他属性
 */
@Composable
private fun CustomSliderTrack(
    brightness: Int, // 当前亮度值（0-100）
    enabled: Boolean = true, // 启用状态，控制是否可以与滑块交互
    onValueChange: (Int) -> Unit, // 值变化回调，传递新的亮度值
    modifier: Modifier = Modifier, // 修饰符，继承自外层容器
) {
    // 获取密度信息用于尺寸转换
    val density = LocalDensity.current
    
    // 基础修饰符，应用传入的 modifier
    var baseModifier = modifier.height(40.dp) // 高度40dp
    
    // 仅在启用状态下添加交互功能
    if (enabled) {
        // Gesture handling exists only in the enabled branch. While loading, the track has no
        // pointerInput at all, so no tap or drag can reach onValueChange. Only the colours in the
        // drawing block below change to show the disabled look.
        baseModifier = baseModifier

            // 点击事件处理
            .pointerInput(Unit) {
                // The tap offset and size are both in the track's own pixel space, measured on
                // this modifier's node. That is why size.width can be compared directly with
                // offset.x.
                detectTapGestures { offset ->
                    val trackWidth = size.width.toFloat() // 轨道宽度
                    // The 32dp here must stay equal to the thumbSize used for drawing further
                    // down. If the two differ, the value picked under the finger and the place
                    // where the thumb is drawn drift apart, more so towards the ends.
                    val thumbSize = with(density) { 32.dp.toPx() } // 拇指尺寸转像素
                    // The thumb centre can travel from thumbRadius to trackWidth minus
                    // thumbRadius. Positions are mapped onto that span, so value 0 and value 100
                    // put the thumb flush with the track's left and right edges.
                    val thumbRadius = thumbSize / 2f // 拇指半径
                    // Kotlin's coerceIn requires the lower bound not to exceed the upper one. This
                    // gives the precondition that the track is at least one thumb (32dp) wide. A
                    // tap in the left or right margin snaps to 0 or 100 instead of going out of
                    // range.
                    val clampedX =
                        offset.x.coerceIn(thumbRadius, trackWidth - thumbRadius) // 限制点击位置在有效范围内
                    // This equals the drawing side's maxWidth minus thumbSize, converted to
                    // pixels. So a progress of p puts the drawn thumb's centre back at the tapped
                    // point. At density 2.0 with a 600 px track, thumbSize is 64 px and
                    // usableWidth is 536 px.
                    val usableWidth = trackWidth - thumbSize // 可用宽度（总宽度 - 拇指宽度）
                    // Worked example with the numbers above. A tap at x = 332 stays at 332 after
                    // clamping, and (332 - 32) / 536 gives about 0.5597. A tap at x = 10 is
                    // clamped to 32 and gives 0. A tap at x = 600 is clamped to 568 and gives
                    // exactly 1.
                    val tapProgress = (clampedX - thumbRadius) / usableWidth // 点击进度（0-1）
                    // toInt() truncates toward zero, so 0.5597 becomes 55, not 56. The value
                    // reaches 100 only at the far right end of the span. Clamping has already
                    // bounded the progress to 0..1, so the final coerceIn just keeps the result
                    // inside the 0..100 contract of onValueChange.
                    onValueChange((tapProgress * 100).toInt().coerceIn(0, 100)) // 转换为0-100并限制范围
                }
            }

            // 拖拽事件处理
            .pointerInput(Unit) {
                // The tap handler, onDragStart and onDrag repeat the same pixel-to-percent
                // mapping, so any change to it must be made in all three. onDragStart sets the
                // value from where the drag was recognised. onDrag uses the pointer's absolute
                // position (change.position) and ignores the drag delta, so the thumb follows the
                // finger instead of accumulating movement.
                detectDragGestures(
                    onDragStart = { offset ->
                        val trackWidth = size.width.toFloat() // 轨道宽度
                        val thumbSize = with(density) { 32.dp.toPx() } // 拇指尺寸转像素
                        val thumbRadius = thumbSize / 2f // 拇指半径
                        val clampedX =
                            offset.x.coerceIn(thumbRadius, trackWidth - thumbRadius) // 限制起始位置
                        val usableWidth = trackWidth - thumbSize // 可用宽度
                        val dragProgress = (clampedX - thumbRadius) / usableWidth // 拖拽进度
                        onValueChange((dragProgress * 100).toInt().coerceIn(0, 100)) // 转换为0-100
                    },
                    onDrag = { change, _ ->
                        val trackWidth = size.width.toFloat() // 轨道宽度
                        val thumbSize = with(density) { 32.dp.toPx() } // 拇指尺寸转像素
                        val thumbRadius = thumbSize / 2f // 拇指半径
                        val clampedX = change.position.x.coerceIn(
                            thumbRadius,
                            trackWidth - thumbRadius
                        ) // 限制拖拽位置
                        val usableWidth = trackWidth - thumbSize // 可用宽度
                        val dragProgress = (clampedX - thumbRadius) / usableWidth // 拖拽进度
                        onValueChange((dragProgress * 100).toInt().coerceIn(0, 100)) // 转换为0-100
                    }
                )
            }
    }

    // 滑块轨道容器
    BoxWithConstraints(
        modifier = baseModifier
    ) {
        // 轨道参数定义
        val sliderHeight = 4.dp // 轨道高度4dp
        // Drawing geometry: thumbOffset is the thumb's left edge, and the progress bar's width
        // ends at the thumb's centre. Example: with maxWidth 310dp and brightness 60, thumbOffset
        // is (310 - 32) * 0.6 = 166.8dp. The green bar is then 16 + 166.8 = 182.8dp wide, ending
        // under the thumb's centre.
        val thumbSize = 32.dp // 拇指直径32dp
        // This must match the height(40.dp) applied to baseModifier above. It is only used to
        // centre things vertically: the 4dp track is pushed down by (40 - 4) / 2 = 18dp, and the
        // 32dp thumb by (40 - 32) / 2 = 4dp.
        val containerHeight = 40.dp // 容器高度40dp

        // 根据亮度值计算拇指位置
        val thumbOffset = (maxWidth - thumbSize) * (brightness / 100f)

        // 根据启用状态确定颜色
        val activeColor = if (enabled) greenPrimary else Color.Gray // 激活颜色

        // 背景轨道（灰色部分）
        Box(
            modifier = Modifier.fillMaxWidth().height(sliderHeight)
                .offset(y = (containerHeight - sliderHeight) / 2) // 垂直居中
                .background(Color.Gray.copy(alpha = 0.3f), RoundedCornerShape(2.dp)) // 半透明灰色背景
        )

        // 进度轨道（彩色部分）
        Box(
            modifier = Modifier.width(thumbSize / 2 + thumbOffset) // 宽度 = 拇指中心位置
                .height(sliderHeight).offset(y = (containerHeight - sliderHeight) / 2) // 垂直居中
                .background(
                    if (enabled) greenPrimary else Color.Gray.copy(alpha = 0.5f),
                    RoundedCornerShape(2.dp)
                ) // 根据状态设置背景
        )

        // 拇指（滑块圆点）
        Box(
            modifier = Modifier.size(thumbSize).offset(
                x = thumbOffset, // 根据亮度值设置水平位置
                y = (containerHeight - thumbSize) / 2 // 垂直居中
            ), contentAlignment = Alignment.Center // 内容居中对齐
        ) {
            // 拇指外圈（光环效果）
            Box(
                modifier = Modifier.size(thumbSize) // 与拇指相同尺寸
                    .background(activeColor.copy(alpha = 0.2f), CircleShape) // 半透明圆形背景
            )
            // 拇指内圈（实心圆点）
            Box(
                modifier = Modifier.size(16.dp) // 16dp尺寸
                    .background(
                        if (enabled) greenPrimary else Color.Gray.copy(alpha = 0.5f),
                        CircleShape
                    ) // 根据状态设置背景
            )
        }
    }
}

/**
 * 亮度调节对话框预览
 *
 * 功能：
 * - 在Android Studio中预览对话框
 */
@Preview(showBackground = false)
@Composable
fun BrightnessAdjustDialogPreview() {
    // 主题配置，应用应用主题
    ElectricAppTheme {
        // 正常状态预览
        BrightnessAdjustDialog(
            showDialog = true, // 显示对话框
            currentBrightness = 60, // 当前亮度60%
        )
    }
}
