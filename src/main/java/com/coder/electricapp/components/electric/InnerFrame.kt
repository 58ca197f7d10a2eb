/*
 * Draws two nested rounded boxes at fixed design coordinates on a Compose canvas: an outer frame
 * and a panel inset inside it. drawInnerFrame passes both boxes to drawDigitBox, which draws
 * either an outline or a filled shape. The preview composable puts this drawing on a black canvas
 * whose proportions come from the design aspect ratio.
 */
package com.coder.electricapp.components.electric

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview

fun DrawScope.drawDigitBox(
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    cornerRadius: Float = 5f,
    boxColor: Color = Color.White,
    borderWidth: Float = 1f,
    type: DigitBoxType = DigitBoxType.OUTLINE
) {
    // OUTLINE passes a Stroke of borderWidth, while FILLED leaves out style, so drawRoundRect
    // fills the box; both use the same radius on x and y.
    when (type) {
        DigitBoxType.OUTLINE -> {
            // Left and width go through px with the default isWidth, while top and height pass
            // isWidth = false.
            drawRoundRect(
                color = boxColor,
                topLeft = Offset(px(left), px(top, isWidth = false)),
                size = Size(px(width), px(height, isWidth = false)),
                cornerRadius = CornerRadius(px(cornerRadius), px(cornerRadius)),
                style = Stroke(width = px(borderWidth))
            )
        }

        DigitBoxType.FILLED -> {
            drawRoundRect(
                color = boxColor,
                topLeft = Offset(px(left), px(top, isWidth = false)),
                size = Size(px(width), px(height, isWidth = false)),
                cornerRadius = CornerRadius(px(cornerRadius), px(cornerRadius)),
            )
        }
    }
}

fun DrawScope.drawInnerFrame() {
    // Gives 54.5.
    val outerLeft = 109f / 2
    val headerFooterHeight = 25f
    val headerFooterOffset = 8f
    drawDigitBox(
        left = outerLeft,
        top = headerFooterHeight,
        width = 283f,
        height = 82f,
        cornerRadius = 10f
    )

    // The inner box is inset by 8 on the left, top and right, which gives left 62.5, top 33 and
    // width 267. Its height of 58 leaves a 16 gap at the bottom, since 82 - 8 - 58 = 16.
    drawDigitBox(
        left = outerLeft + headerFooterOffset,
        top = headerFooterHeight + headerFooterOffset,
        width = 283f - 2 * headerFooterOffset,
        height = 58f,
        cornerRadius = 5f
    )
}

@Composable
private fun InnerFrameComponent() {
    // Because fillMaxWidth sets the width, this ratio makes the height follow the width.
    val aspectRatio = DESIGN_WIDTH / DESIGN_HEIGHT

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .background(Color.Black)
    ) {
        drawInnerFrame()
    }
}

@Composable
@Preview
fun InnerFramePreview() {
    InnerFrameComponent()
}
