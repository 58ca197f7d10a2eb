/*
 * Draws the meter's digit readout and drives a ticking counter for it. DigitNumber picks one digit
 * shape per value, and drawDigitDisplay paints the row of empty frames on the canvas in design
 * units scaled through px. rememberIncrementingDigits holds a list of DIGIT_BOX_COUNT digits in
 * Compose state and replaces it every second with the odometer step from incrementDigits.
 */
package com.coder.electricapp.components.electric

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay

/**
 * Composable for displaying a single digit number, centered in a box
 */
@Composable
fun DigitNumber(
    modifier: Modifier = Modifier,
    digit: Int,
    color: Color = Color.White,
    size: Dp
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Values outside 0..9, including negatives, fall through to the zero shape.
        when (digit) {
            0 -> NumberZero(color = color, iconHeight = size)
            1 -> NumberOne(color = color, iconHeight = size)
            2 -> NumberTwo(color = color, iconHeight = size)
            3 -> NumberThree(color = color, iconHeight = size)
            4 -> NumberFour(color = color, iconHeight = size)
            5 -> NumberFive(color = color, iconHeight = size)
            6 -> NumberSix(color = color, iconHeight = size)
            7 -> NumberSeven(color = color, iconHeight = size)
            8 -> NumberEight(color = color, iconHeight = size)
            9 -> NumberNine(color = color, iconHeight = size)
            else -> NumberZero(color = color, iconHeight = size)
        }
    }
}

const val DIGIT_BOX_COUNT = 6
const val DIGIT_BOX_WIDTH = 22f
const val DIGIT_BOX_HEIGHT = 34f
const val DIGIT_BOX_SPACING = 20f

/**
 * Draws a row of digit boxes on the meter face
 */
fun DrawScope.drawDigitDisplay(innerRect2Left: Float, innerRect2Top: Float, innerRect2Width: Float) {
    // Vertical values go through px with isWidth false, so they scale by canvas height rather than
    // width.
    val digitRowY = innerRect2Top + 12f
    // Six boxes and five gaps give 5 * 20 + 6 * 22 = 232 design units.
    val totalWidth = (DIGIT_BOX_COUNT - 1) * DIGIT_BOX_SPACING + DIGIT_BOX_COUNT * DIGIT_BOX_WIDTH
    // Centres the row in the given width, e.g. width 267 gives a start offset of (267 - 232) / 2 =
    // 17.5.
    val startX = innerRect2Left + (innerRect2Width - totalWidth) / 2f

    for (index in 0 until DIGIT_BOX_COUNT) {
        // Each box starts 42 units after the previous one, so index 5 sits 210 units from startX.
        val boxX = startX + index * (DIGIT_BOX_WIDTH + DIGIT_BOX_SPACING)
        // Only the last box is filled; the others are drawn as 1-unit outlines.
        if (index == DIGIT_BOX_COUNT - 1) {
            // Red filled box for last digit
            drawRoundRect(
                color = Color.Red,
                topLeft = Offset(px(boxX), px(digitRowY, false)),
                size = Size(px(DIGIT_BOX_WIDTH), px(DIGIT_BOX_HEIGHT, false)),
                cornerRadius = CornerRadius(px(5f), px(5f))
            )
        } else {
            // White outlined box
            drawRoundRect(
                color = Color.White,
                topLeft = Offset(px(boxX), px(digitRowY, false)),
                size = Size(px(DIGIT_BOX_WIDTH), px(DIGIT_BOX_HEIGHT, false)),
                cornerRadius = CornerRadius(px(5f), px(5f)),
                style = Stroke(width = px(1f))
            )
        }
    }
}

/**
 * Gets the aspect ratio for each digit shape; unknown digits get 1f
 */
fun getAspectRatioForDigit(digit: Int): Float {
    // Unrecognised digits get 1f.
    return when (digit) {
        0 -> 0.5277778f
        1 -> 0.2777778f
        2 -> 0.5277778f
        3, 4 -> 0.5f
        5, 6 -> 0.5277778f
        7 -> 0.3888889f
        8, 9 -> 0.5277778f
        else -> 1.0f
    }
}

const val DIGIT_MARGIN_FACTOR = 0.9f

@Composable
fun rememberIncrementingDigits(): List<Int> {
    // Starts at 0,1,2,3,4,5, and remember keeps the state across recompositions.
    val digits = remember { mutableStateOf(List(DIGIT_BOX_COUNT) { it }) }
    // The Unit key starts the loop once when the composable enters composition. The loop stops
    // only when that composition is left and the coroutine is cancelled.
    LaunchedEffect(Unit) {
        delay(1000)
        while (true) {
            digits.value = incrementDigits(digits.value)
            delay(1000)
        }
    }
    // Reading value here makes the caller recompose each time the list is replaced.
    return digits.value
}

/**
 * Increments the digits like an odometer, carrying over from the last digit (0-9)
 */
private fun incrementDigits(digits: List<Int>): List<Int> {
    val result = digits.toMutableList()
    var index = result.lastIndex
    var carry = true
    // Example: [0,1,2,3,4,9] turns the last digit to 0 and carries, then 4 becomes 5 and stops,
    // giving [0,1,2,3,5,0]. All nines wrap to all zeros because the final carry is dropped.
    while (carry && index >= 0) {
        result[index] = (result[index] + 1) % 10
        carry = result[index] == 0
        index--
    }
    return result
}
