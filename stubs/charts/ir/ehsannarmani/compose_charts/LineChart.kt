/*
 * Stand-in for the compose-charts library (package ir.ehsannarmani.compose_charts): its LineChart,
 * with only the parameters the app's chart code passes, drawn with a Compose Canvas. The library is
 * served only as a desktop build that calls Skia-backed Compose classes absent from Android's Compose 1.7.
 */
package ir.ehsannarmani.compose_charts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import ir.ehsannarmani.compose_charts.models.AnimationMode
import ir.ehsannarmani.compose_charts.models.DrawStyle
import ir.ehsannarmani.compose_charts.models.GridProperties
import ir.ehsannarmani.compose_charts.models.HorizontalIndicatorProperties
import ir.ehsannarmani.compose_charts.models.IndicatorPosition
import ir.ehsannarmani.compose_charts.models.LabelHelperProperties
import ir.ehsannarmani.compose_charts.models.LabelProperties
import ir.ehsannarmani.compose_charts.models.Line
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Number of value labels (and horizontal grid lines) from the maximum down to the minimum. */
private const val INDICATOR_COUNT = 5

/**
 * Draws each [Line] of [data] over a shared value range (from the smaller of 0 and the lowest value
 * up to the highest value). Each stroke is revealed left to right with its strokeAnimationSpec,
 * after the delay [animationMode] gives its index.
 */
@Composable
fun LineChart(
    modifier: Modifier = Modifier,
    data: List<Line>,
    animationMode: AnimationMode = AnimationMode.Together(),
    gridProperties: GridProperties = GridProperties(),
    indicatorProperties: HorizontalIndicatorProperties = HorizontalIndicatorProperties(),
    labelProperties: LabelProperties = LabelProperties(enabled = false),
    labelHelperProperties: LabelHelperProperties = LabelHelperProperties()
) {
    val textMeasurer = rememberTextMeasurer()
    val strokeProgress = remember(data) { data.map { Animatable(0f) } }
    val gradientAlpha = remember(data) { data.map { Animatable(0f) } }
    LaunchedEffect(data) {
        data.forEachIndexed { index, line ->
            val startDelay = (animationMode as? AnimationMode.Together)?.delayBuilder?.invoke(index) ?: 0L
            launch {
                delay(startDelay)
                launch {
                    delay(line.gradientAnimationDelay)
                    gradientAlpha[index].animateTo(1f, tween(500))
                }
                strokeProgress[index].animateTo(1f, line.strokeAnimationSpec)
            }
        }
    }

    val allValues = data.flatMap { it.values }
    val minValue = minOf(0.0, allValues.minOrNull() ?: 0.0)
    val maxValue = (allValues.maxOrNull() ?: 0.0).let { if (it <= minValue) minValue + 1.0 else it }
    val indicators = (0 until INDICATOR_COUNT).map { i ->
        maxValue - (maxValue - minValue) * i / (INDICATOR_COUNT - 1)
    }

    Column(modifier = modifier) {
        if (labelHelperProperties.enabled) {
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                data.forEach { line ->
                    Box(modifier = Modifier.size(8.dp).background(line.color, CircleShape))
                    Text(text = line.label, style = labelHelperProperties.textStyle)
                }
            }
        }
        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val indicatorLayouts = if (indicatorProperties.enabled) {
                indicators.map { textMeasurer.measure("%.1f".format(it), indicatorProperties.textStyle) }
            } else {
                emptyList()
            }
            val indicatorWidth = indicatorLayouts.maxOfOrNull { it.size.width }
                ?.let { it + indicatorProperties.padding.toPx() } ?: 0f
            val labelLayouts = if (labelProperties.enabled) {
                labelProperties.labels.map { textMeasurer.measure(it, labelProperties.textStyle) }
            } else {
                emptyList()
            }
            val labelHeight = labelLayouts.maxOfOrNull { it.size.height }
                ?.let { it + labelProperties.padding.toPx() } ?: 0f
            val indicatorsAtEnd = indicatorProperties.position == IndicatorPosition.Horizontal.End
            val left = if (indicatorsAtEnd) 0f else indicatorWidth
            val right = size.width - if (indicatorsAtEnd) indicatorWidth else 0f
            // Half a label height above the top line keeps the top value label inside the canvas.
            val top = (indicatorLayouts.firstOrNull()?.size?.height ?: 0) / 2f
            val bottom = size.height - labelHeight
            fun yOf(value: Double) = bottom - ((value - minValue) / (maxValue - minValue)).toFloat() * (bottom - top)
            fun xOf(index: Int, count: Int) = if (count <= 1) left else left + (right - left) * index / (count - 1)

            if (gridProperties.enabled) {
                val xAxis = gridProperties.xAxisProperties
                if (xAxis.enabled) {
                    indicators.forEach { value ->
                        drawLine(xAxis.color, Offset(left, yOf(value)), Offset(right, yOf(value)), xAxis.thickness.toPx())
                    }
                }
                val yAxis = gridProperties.yAxisProperties
                if (yAxis.enabled) {
                    val count = labelProperties.labels.size.coerceAtLeast(2)
                    for (i in 0 until count) {
                        drawLine(yAxis.color, Offset(xOf(i, count), top), Offset(xOf(i, count), bottom), yAxis.thickness.toPx())
                    }
                }
            }

            indicatorLayouts.forEachIndexed { i, layout ->
                val x = if (indicatorsAtEnd) right + indicatorProperties.padding.toPx() else 0f
                drawText(layout, topLeft = Offset(x, yOf(indicators[i]) - layout.size.height / 2f))
            }
            labelLayouts.forEachIndexed { i, layout ->
                val x = (xOf(i, labelLayouts.size) - layout.size.width / 2f)
                    .coerceIn(0f, (size.width - layout.size.width).coerceAtLeast(0f))
                drawText(layout, topLeft = Offset(x, bottom + labelProperties.padding.toPx()))
            }

            data.forEachIndexed { index, line ->
                if (line.values.isEmpty()) return@forEachIndexed
                val points = line.values.mapIndexed { i, v -> Offset(xOf(i, line.values.size), yOf(v)) }
                val path = Path().apply {
                    moveTo(points.first().x, points.first().y)
                    // This stub joins the points with straight segments, whereas the library's
                    // LineChart by default draws a smooth curve through them.
                    points.drop(1).forEach { lineTo(it.x, it.y) }
                }
                val area = Path().apply {
                    addPath(path)
                    lineTo(points.last().x, bottom)
                    lineTo(points.first().x, bottom)
                    close()
                }
                clipRect(right = left + (right - left) * strokeProgress[index].value) {
                    if (line.firstGradientFillColor != null || line.secondGradientFillColor != null) {
                        drawPath(
                            area,
                            Brush.verticalGradient(
                                listOf(
                                    line.firstGradientFillColor ?: Color.Transparent,
                                    line.secondGradientFillColor ?: Color.Transparent
                                ),
                                startY = top,
                                endY = bottom
                            ),
                            alpha = gradientAlpha[index].value
                        )
                    }
                    when (val style = line.drawStyle) {
                        is DrawStyle.Stroke -> drawPath(path, line.color, style = Stroke(width = style.width.toPx()))
                        DrawStyle.Fill -> drawPath(area, line.color)
                    }
                }
            }
        }
    }
}
