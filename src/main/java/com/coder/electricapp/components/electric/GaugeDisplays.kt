/*
 * Draws four readings (current, voltage, temperature and humidity) in equal-width columns under an
 * inner rectangle. Each column shows the value in bold white, with a smaller, dimmer label beneath
 * it, drawn on the native canvas with centred Paint text.
 */
package com.coder.electricapp.components.electric

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb

/**
 * 绘制电流、电压、温度、湿度四个读数
 * 四列等宽排在内框下方，每列上为数值、下为名称，坐标为设计单位（392 x 199）
 */
fun drawGaugeDisplays(
    drawScope: DrawScope,
    innerRectLeft: Float,
    innerRectTop: Float,
    innerRectHeight: Float,
    innerRectWidth: Float,
    current: String,
    voltage: String,
    temperature: String,
    humidity: String
) {
    val readings = listOf(current to "电流", voltage to "电压", temperature to "温度", humidity to "湿度")
    // With an inner width of 320, each column is 80 wide, and index 2 is centred at left + 160 +
    // 40 = left + 200.
    val columnWidth = innerRectWidth / readings.size
    // Values sit 40 units below the rectangle's bottom edge and labels 22 units below the values;
    // both y values are text baselines.
    val valueY = innerRectTop + innerRectHeight + 40f
    val labelY = valueY + 22f
    val valuePaint = Paint().apply {
        color = Color.White.toArgb()
        textSize = px(drawScope, 14f, false)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
        typeface = Typeface.DEFAULT_BOLD
    }
    val labelPaint = Paint().apply {
        color = Color.White.copy(alpha = 0.6f).toArgb()
        textSize = px(drawScope, 10f, false)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
        typeface = Typeface.DEFAULT
    }
    readings.forEachIndexed { index, (value, label) ->
        // Each text is centred in its column.
        val centerX = px(drawScope, innerRectLeft + columnWidth * index + columnWidth / 2f)
        drawScope.drawContext.canvas.nativeCanvas.drawText(value, centerX, px(drawScope, valueY, false), valuePaint)
        drawScope.drawContext.canvas.nativeCanvas.drawText(label, centerX, px(drawScope, labelY, false), labelPaint)
    }
}
