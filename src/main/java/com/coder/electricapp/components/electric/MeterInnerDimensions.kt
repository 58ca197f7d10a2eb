/*
 * Holds the left, top, width and height, as floats, of two inner rectangles.
 */
package com.coder.electricapp.components.electric

data class MeterInnerDimensions(
    val innerRectWidth: Float,
    val innerRectHeight: Float,
    val innerRectLeft: Float,
    val innerRectTop: Float,
    val innerRect2Left: Float,
    val innerRect2Top: Float,
    val innerRect2Width: Float,
    val innerRect2Height: Float
)
