/*
 * Lays out the meter's inner rectangle and digit row in design units, and converts design units to
 * canvas pixels. px divides by the design width or height and multiplies by the matching DrawScope
 * size, so the two axes scale independently.
 */
package com.coder.electricapp.components.electric

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Calculates dimensions for drawing the electric meter based on design width
 */
fun calculateMeterInnerDimensions(designWidth: Float): MeterInnerDimensions {
    val innerWidth = 283f
    val innerHeight = 82f
    // Only the horizontal position depends on designWidth; the vertical positions are fixed.
    val innerX = (designWidth - innerWidth) / 2f
    val innerY = 25f
    // Insets the digit row 8 units on each side, which is where the width minus 16 comes from.
    val digitRowX = innerX + 8f
    val digitRowY = 33f
    val digitRowWidth = innerWidth - 16f
    val digitRowHeight = innerHeight - 24f

    return MeterInnerDimensions(
        innerRectWidth = innerWidth,
        innerRectHeight = innerHeight,
        innerRectLeft = innerX,
        innerRectTop = innerY,
        innerRect2Left = digitRowX,
        innerRect2Top = digitRowY,
        innerRect2Width = digitRowWidth,
        innerRect2Height = digitRowHeight
    )
}

/**
 * Converts design units (392 x 199) to pixel coordinates
 */
fun DrawScope.px(
    pxValue: Float,
    isWidth: Boolean = true
): Float {
    return if (isWidth) {
        pxValue / DESIGN_WIDTH * size.width
    } else {
        pxValue / DESIGN_HEIGHT * size.height
    }
}

/**
 * Gives this plain function its own JVM name, because its signature would otherwise match the
 * extension's (DrawScope, Float, Boolean) on the JVM.
 */
@JvmName("pxOf")
fun px(drawScope: DrawScope, pxValue: Float, isWidth: Boolean = true): Float = drawScope.px(pxValue, isWidth)
