/*
 * Draws the meter's animated backdrop: a rounded rectangle in the background color, then three
 * light bands sweeping along the diagonal from top-left to bottom-right. The drawing extension
 * works out each frame only from the progress value it reads and the canvas size. A private
 * composable drives that progress with an endless 0-to-1 transition and passes it to a Canvas of
 * fixed aspect ratio. The preview just shows that composable.
 */
package com.coder.electricapp.components.electric

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.tooling.preview.Preview

import com.coder.electricapp.ui.theme.electricMeterBackground
import com.coder.electricapp.ui.theme.electricMeterFlowBright
import com.coder.electricapp.ui.theme.electricMeterFlowDark
import com.coder.electricapp.ui.theme.electricMeterFlowMedium

import kotlin.math.PI
import kotlin.math.hypot
import kotlin.math.sin

/**
 * 绘制电气仪表动画背景的共享逻辑
 * 
 * @param flowAnimation 流动动画的进度
 */
fun DrawScope.drawElectricMeterBackground(
    flowAnimation: State<Float>
) {
    val backgroundColor = electricMeterBackground
    val flowDark = electricMeterFlowDark
    val flowMedium = electricMeterFlowMedium
    val flowBright = electricMeterFlowBright
    
    val cornerRadius = 25f
    
    val canvasSize = size
    
    // Canvas占满整个可用空间，圆角扩散到边界
    val canvasWidth = canvasSize.width
    val canvasHeight = canvasSize.height
    
    // 绘制背景
    drawRoundRect(
        color = backgroundColor,
        size = canvasSize,
        cornerRadius = CornerRadius(px(cornerRadius), px(cornerRadius))
    )
    
    // 对角线长度
    val diagonal = hypot(canvasWidth, canvasHeight)
    
    val numStrips = 3 // 3条流动的细条
    // The value is read inside the draw scope, so a change in progress only redraws the canvas and
    // does not recompose the caller.
    val t = flowAnimation.value
    
    // 条纹长度（直线总长度的35%）
    val stripLength = diagonal * 0.35f
    
    for (stripIndex in 0 until numStrips) {
        // 计算这个条纹的起始时间偏移
        val stripTimeOffset = stripIndex.toFloat() / numStrips
        // The strips are spaced a third of a cycle apart, and the modulo wraps each one. For
        // example, at t=0.5 strip 1 gets a start time of (1/3+0.5)%1 ≈ 0.833.
        val stripStartTime = (stripTimeOffset + t) % 1f
        // 一个条纹从屏幕一端出现到消失，完整周期：对角线长度 + 条纹长度
        val totalPerimeter = diagonal + stripLength
        
        // 条纹开始位置（从屏幕外开始）
        val stripStart = -stripLength + (totalPerimeter * stripStartTime)
        // A band moves from entirely before the diagonal (start −0.35D) to entirely past it (start
        // D). In the example above, start = −0.35D + 1.35D×0.833 ≈ 0.775D and end ≈ 1.125D.
        val stripEnd = stripStart + stripLength
        
        // 条纹亮度呼吸效果（每个条纹不同相位）
        val phase = stripStartTime * (2 * PI)
        // Because sin runs from −1 to 1, the pulse stays between 0 and 0.5. It peaks when a strip
        // is a quarter of the way through its sweep.
        val brightnessPulse = sin(phase).toFloat() * 0.25f + 0.25f
        
        // 创建渐变颜色
        val baseAlpha = brightnessPulse * 0.18f + 0.18f
        // The resulting alphas are 0.18–0.27 for the middle stops, 0.04–0.06 for the edges and
        // 0.2–0.45 for the centre stop.
        val edgeAlpha = brightnessPulse * 0.04f + 0.04f
        
        val colors = listOf(
            flowDark.copy(alpha = edgeAlpha),
            flowMedium.copy(alpha = baseAlpha),
            flowBright.copy(alpha = brightnessPulse * 0.5f + 0.2f),
            flowMedium.copy(alpha = baseAlpha),
            flowDark.copy(alpha = edgeAlpha)
        )
        
        // 沿对角线映射渐变起止点
        val start = stripStart
        val end = stripEnd
        // This scales the band's distance along the diagonal to a point on the canvas. Distances
        // below zero or beyond the diagonal fall outside the canvas, which is how a band enters
        // and leaves.
        val p1 = Offset(
            x = canvasSize.width * (start / diagonal),
            y = canvasSize.height * (start / diagonal)
        )
        val p2 = Offset(
            x = canvasSize.width * (end / diagonal),
            y = canvasSize.height * (end / diagonal)
        )
        
        // 沿直线渐变（两端较暗）
        val brush = Brush.linearGradient(
            colors = colors,
            start = p1,
            end = p2
        )
        
        // Each band fills the whole rounded rectangle. Because a linear gradient clamps by
        // default, everything outside the band takes the dark edge color, so the three passes also
        // tint the whole background faintly.
        drawRoundRect(
            brush = brush,
            size = canvasSize,
            cornerRadius = CornerRadius(px(cornerRadius), px(cornerRadius))
        )
    }
}

@Composable
private fun ElectricMeterBackgroundComponent() {
    // 动画状态
    val infiniteTransition = rememberInfiniteTransition(label = "electricMeterFlow")
    
    // 总动画时间（秒）
    val totalTime = 4f
    
    // The value rises linearly from 0 to 1 every 4000 ms and then restarts at 0. Since the strip
    // timing wraps modulo 1, the restart causes no visible jump.
    val flowAnimation = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = (totalTime * 1000).toInt(),
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "flowAnimation"
    )

    // The height follows from the width by this fixed ratio, for example about 152 px tall at 300
    // px wide.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            // 仪表宽高比
            .aspectRatio(1.9698492f)
    ) {
        drawElectricMeterBackground(flowAnimation)
    }
}

@Preview(name = "ElectricMeterBackground")
@Composable
fun ElectricMeterBackgroundPreview() {
    ElectricMeterBackgroundComponent()
}
