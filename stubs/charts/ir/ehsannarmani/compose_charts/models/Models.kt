/*
 * Stand-in for the compose-charts library (package ir.ehsannarmani.compose_charts): the model classes
 * its LineChart takes, with only the members the app's chart code passes. The library is served only as
 * a desktop build that calls Skia-backed Compose classes absent from Android's Compose 1.7.
 */
package ir.ehsannarmani.compose_charts.models

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One series: its values are drawn left to right over the chart width. The area under the line is
 * filled with a vertical gradient from [firstGradientFillColor] to [secondGradientFillColor], shown
 * [gradientAnimationDelay] ms after the stroke starts drawing.
 */
data class Line(
    val label: String,
    val values: List<Double>,
    val color: Brush,
    val firstGradientFillColor: Color? = null,
    val secondGradientFillColor: Color? = null,
    val strokeAnimationSpec: AnimationSpec<Float> = tween(2000),
    val gradientAnimationDelay: Long = 1000,
    val drawStyle: DrawStyle = DrawStyle.Stroke(2.dp)
)

sealed class DrawStyle {
    data class Stroke(val width: Dp = 2.dp, val strokeStyle: StrokeStyle = StrokeStyle.Normal) : DrawStyle()
    data object Fill : DrawStyle()
}

sealed class StrokeStyle {
    data object Normal : StrokeStyle()
}

/**
 * Together: every line starts drawing at once, each after delayBuilder(index) ms.
 */
sealed class AnimationMode {
    class Together(val delayBuilder: (index: Int) -> Long = { 0 }) : AnimationMode()
}

/**
 * xAxisProperties draws the horizontal lines, one per indicator step; yAxisProperties the vertical
 * lines, one per label.
 */
data class GridProperties(
    val enabled: Boolean = true,
    val xAxisProperties: AxisProperties = AxisProperties(),
    val yAxisProperties: AxisProperties = AxisProperties()
) {
    data class AxisProperties(
        val enabled: Boolean = true,
        val thickness: Dp = 0.5.dp,
        val color: Brush = SolidColor(Color.Gray)
    )
}

sealed interface IndicatorPosition {
    sealed interface Horizontal : IndicatorPosition {
        data object Start : Horizontal
        data object End : Horizontal
    }
}

/**
 * Value labels at the side of the chart, from the maximum at the top to the minimum at the bottom.
 */
data class HorizontalIndicatorProperties(
    val enabled: Boolean = true,
    val textStyle: TextStyle = TextStyle.Default,
    val position: IndicatorPosition.Horizontal = IndicatorPosition.Horizontal.Start,
    val padding: Dp = 12.dp
)

/**
 * Labels under the chart, spread evenly from its left edge to its right edge.
 */
data class LabelProperties(
    val enabled: Boolean = true,
    val textStyle: TextStyle = TextStyle.Default,
    val padding: Dp = 12.dp,
    val labels: List<String> = emptyList()
)

/**
 * The legend of series labels above the chart.
 */
data class LabelHelperProperties(
    val enabled: Boolean = true,
    val textStyle: TextStyle = TextStyle.Default
)
