/*
 * Draws an animated waveform strip inside a rounded, clickable box. The public composable keeps a
 * short-lived fluctuation flag that a click or the isFluctuating parameter turns on, and two
 * effects turn it off after a delay. It passes that flag, the data and the baseline to the private
 * canvas composable. The canvas reads one repeating 3-second progress value and picks one of four
 * drawing modes in order: a noisy burst, live data through drawRealTimeWaveform, a scrolling pulse
 * train, or a flat inactive line.
 */
package com.coder.electricapp.components.circuit

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.bottomSheetBackground
import com.coder.electricapp.ui.theme.greenPrimary

import kotlinx.coroutines.delay

import kotlin.math.abs
import kotlin.math.sin

/**
 * The height is used as dp. The data and baseline are passed on unchanged, and the canvas only
 * draws them when no burst is showing.
 */
@Composable
fun CircuitWaveform(
    modifier: Modifier = Modifier,
    height: Int = 80,
    backgroundColor: Color = bottomSheetBackground,
    primaryColor: Color = greenPrimary,
    isFluctuating: Boolean = false,
    isActive: Boolean = true,
    data: List<Double>? = null,  // 数据点列表
    baseline: Double = 220.0,    // 基准值
    onClick: (() -> Unit)? = null
) {
    // 内部波动状态，点击或外部触发时置为true
    var waveFluctuating by remember { mutableStateOf(isFluctuating) }
    
    // This effect restarts each time the parameter changes, and it only acts on a change to true
    // while active. A parameter that stays true does not start a second burst.
    LaunchedEffect(isFluctuating) {
        if (isFluctuating && isActive) {
            waveFluctuating = true
            delay(1500) // 波动1.5秒
            waveFluctuating = false
        }
    }
    
    // Whenever the flag becomes true, whether from a click or from the effect above, it is cleared
    // after 1500 ms. Clearing it restarts this effect, and the restarted effect does nothing.
    LaunchedEffect(waveFluctuating) {
        if (waveFluctuating) {
            delay(1500) // 额外保证波动显示时间
            waveFluctuating = false
        }
    }
    
    // Because clickable comes before padding, the whole rounded area takes clicks, including the
    // padding. The canvas fills only the padded interior.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height.dp)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable { 
                // Clicks are ignored while inactive. A second click during a burst leaves the flag
                // true, so the timer is not restarted, but onClick still runs.
                if (isActive) {
                    waveFluctuating = true
                    onClick?.invoke()
                }
            }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 电波动态效果
        ElectricWaveformCanvas(
            isFluctuating = waveFluctuating,
            color = primaryColor,
            isActive = isActive,
            data = data,
            baseline = baseline,
            modifier = Modifier.fillMaxSize()
        )
    }
}


@Composable
private fun ElectricWaveformCanvas(
    isFluctuating: Boolean,
    color: Color = greenPrimary,
    isActive: Boolean = true,
    data: List<Double>? = null,  // 数据点列表
    baseline: Double = 220.0,    // 基准值
    modifier: Modifier = Modifier
) {
    // Progress runs linearly from 0 to 1 over 3000 ms and then jumps back to 0. Reading it inside
    // the Canvas redraws every frame.
    val infiniteTransition = rememberInfiniteTransition(label = "waveAnimation")
    val animationProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "waveAnimation"
    )
    
    // Sizes here are in pixels. The faint centre line is drawn under every mode.
    Canvas(modifier = modifier) {
        val width = size.width
        val height = size.height
        val centerY = height * 0.5f
        
        // 绘制中心线
        drawLine(
            color = color.copy(alpha = 0.3f),
            start = Offset(0f, centerY),
            end = Offset(width, centerY),
            strokeWidth = 2f,
            cap = StrokeCap.Round
        )
        
        // The burst check comes first, so it hides live data. When isActive is false, drawing
        // always falls through to the last branch.
        if (isFluctuating && isActive) {
            // 内部波动期间 - 使用波动数据而非实时数据
            val path = Path()
            path.moveTo(0f, centerY)
            
            // 生成复杂波动数据
            for (i in 0..100) {
                // This draws 101 points across the width. The offset is the sum of four sines with
                // amplitudes 10+15+5+8, so it stays within 38 px of the centre. For example, at
                // i=0 and progress 0 the offset is sin(2)*5, about 4.5 px below the centre. The
                // shape ignores data and baseline.
                val x = width * i / 100
                // 根据动画进度创建更复杂的波形
                val y = centerY + (
                    sin(i * 0.8f + animationProgress * 10f) * 10f + 
                    sin(i * 0.2f + animationProgress * 8f) * 15f +
                    sin(i * 0.4f + 2f + animationProgress * 12f) * 5f +
                    sin(i * 1.2f + animationProgress * 15f) * 8f
                )
                path.lineTo(x, y)
            }
            
            // 绘制波形
            drawPath(
                path = path,
                color = color,
                style = Stroke(
                    width = 3f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
        } else if (data != null && data.isNotEmpty() && isActive) {
            // 正常状态 - 使用实时数据
            drawRealTimeWaveform(
                data = data,
                baseline = baseline,
                width = width,
                height = height,
                centerY = centerY,
                lineColor = color,
                animationValue = animationProgress
            )
        } else if (isActive) {
            // 非内部波动期间且无数据 - 绘制交流电特征的标准波形
            val path = Path()
            
            // AC电源周期
            val cycles = 3f
            // With 3 cycles, a 300 px width gives cycleWidth 100.
            val cycleWidth = width / cycles
            
            path.moveTo(0f, centerY)
            
            for (i in 0..300) {
                val x = i * width / 300 // 更密集的采样点
                
                // 相位范围为0到cycles
                val phase = (x / cycleWidth + animationProgress * cycles) % cycles
                
                // 相位小于0.6时绘制峰值特征，其余部分保持在中心线
                val waveHeight = when {
                    // The phase is taken mod 3, not mod 1, so only phases below 0.6, which is one
                    // fifth of the width, form pulses. Each pair of bands is a half-sine bump
                    // followed by a linear ramp, with heights 10, 25 and 8. For example, at
                    // progress 0 with cycleWidth 100, x=25 gives phase 0.25 and sin(0.5*3.14)*25,
                    // so the point sits about 25 px above the centre.
                    phase < 0.1f -> sin(phase / 0.1f * 3.14f) * 10f // 平缓峰值
                    phase < 0.2f -> (1f - (phase - 0.1f) / 0.1f) * 10f // 平缓下降
                    
                    phase < 0.3f -> sin((phase - 0.2f) / 0.1f * 3.14f) * 25f // 峰值
                    phase < 0.4f -> (1f - (phase - 0.3f) / 0.1f) * 25f // 平缓下降
                    
                    phase < 0.5f -> sin((phase - 0.4f) / 0.1f * 3.14f) * 8f // 小幅波动
                    phase < 0.6f -> (1f - (phase - 0.5f) / 0.1f) * 8f
                    
                    else -> 0f
                }
                
                // Subtracting the height makes positive values point up, which is the opposite of
                // the burst branch. Rising progress raises each x's phase, so the pulse group
                // moves left one full width every 3 s.
                path.lineTo(x, centerY - waveHeight)
            }
            
            // 绘制交流电波形
            drawPath(
                path = path,
                color = color,
                style = Stroke(
                    width = 3f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
            
            // 在中心线上添加随动画移动的标记点
            for (i in 0 until cycles.toInt()) {
                // The markers sit at (i+progress)*cycleWidth, so they move right while the pulses
                // move left. The bound check drops a marker that lands exactly at or past the
                // right edge, which happens when progress reaches 1 for i=2.
                val zeroPointX = (i + animationProgress % 1f) * cycleWidth
                if (zeroPointX < width) {
                    drawCircle(
                        color = color,
                        radius = 4f,
                        center = Offset(zeroPointX, centerY)
                    )
                }
            }
        } else {
            // 非活跃状态 - 绘制直线和固定标记点
            val path = Path()
            // The inactive mode is static and does not read the progress.
            path.moveTo(0f, centerY)
            path.lineTo(width, centerY)
            
            drawPath(
                path = path,
                color = color,
                style = Stroke(
                    width = 3f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
            
            for (i in 0 until 3) {
                // The markers sit at the centre of each third. For a 300 px width they fall at 50,
                // 150 and 250.
                val pointX = width / 3 * (i + 0.5f)
                if (pointX < width) {
                    drawCircle(
                        color = color,
                        radius = 4f,
                        center = Offset(pointX, centerY)
                    )
                }
            }
        }
    }
}

// 实时波形渲染方法
private fun DrawScope.drawRealTimeWaveform(
    data: List<Double>,
    baseline: Double,
    width: Float,
    height: Float,
    centerY: Float,
    lineColor: Color,
    animationValue: Float
) {
    // An empty list draws nothing. This also keeps the modulo operations below from dividing by
    // zero.
    if (data.isEmpty()) return
    
    // 绘图配置
    val scaleFactor = height * 0.3f / 30f // 缩放因子，配置基于电压范围
    // A deviation of 30 units from the baseline maps to 30% of the height. For example, with a 64
    // px height the scale is 0.64, so a value of 250 against baseline 220 is drawn 19.2 px above
    // the centre.
    val sampleCount = 60 // 显示的采样点数
    // The points sit at 0 to 59 steps, so the path ends one step short of the right edge.
    val step = width / sampleCount
    
    // 计算数据窗口起点
    val startIndex = ((data.size * animationValue).toInt()) % data.size
    
    // 创建路径
    val path = Path()
    var isFirstPoint = true
    
    // 从数据创建路径
    for (i in 0 until sampleCount) {
        // The window starts at progress*size and wraps around. For example, with 100 samples at
        // progress 0.5 it reads indices 50 to 99 and then 0 to 9. A list shorter than 60 samples
        // is drawn repeated.
        val dataIndex = (startIndex + i) % data.size
        val value = data[dataIndex]
        
        val centeredValue = (value - baseline).toFloat()
        val yPos = centerY - centeredValue * scaleFactor
        val xPos = i * step
        
        // Starting with moveTo avoids a stray segment from the moveTo-less origin.
        if (isFirstPoint) {
            path.moveTo(xPos, yPos)
            isFirstPoint = false
        } else {
            path.lineTo(xPos, yPos)
        }
    }
    
    // 绘制波形
    drawPath(
        path = path,
        color = lineColor,
        style = Stroke(
            width = 3f,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )
    )
    
    // 在关键点添加标记
    for (i in 0 until sampleCount step 5) {
        // This repeats the path's y calculation for every fifth sample, i=0, 5, … 55, which gives
        // at most 12 markers.
        val dataIndex = (startIndex + i) % data.size
        val value = data[dataIndex]
        val centeredValue = (value - baseline).toFloat()
        val yPos = centerY - centeredValue * scaleFactor
        val xPos = i * step
        
        // 只在显著点添加标记
        if (abs(centeredValue) > 5f) {
            // A marker is drawn only where the value is more than 5 units above or below the
            // baseline.
            drawCircle(
                color = lineColor,
                radius = 2f,
                center = Offset(xPos, yPos)
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun CircuitWaveformPreview() {
    ElectricAppTheme {
    }
}
