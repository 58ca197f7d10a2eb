/*
 * Draws a white lightning bolt followed by a long right-pointing arrow, both placed from an inner
 * rectangle's left, top and height in design units. Each design coordinate goes through px, with
 * false added on vertical values. The bolt is one closed path, while the arrow is a thin body
 * rectangle plus a separate arrowhead path. A preview paints a black canvas at the design aspect
 * ratio and calls the drawing function with sample values.
 */
package com.coder.electricapp.components.electric

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.tooling.preview.Preview

fun DrawScope.drawLightningAndArrow(
    innerRect2Left: Float,
    innerRect2Top: Float,
    innerRect2Height: Float,
) {
    // Lightning bolt, placed just below the inner rectangle
    val iconLeft = innerRect2Left + 13f
    // With the preview's values (top 33, height 58) this is 93, and iconLeft is 62.5 + 13 = 75.5.
    val iconTop = innerRect2Top + innerRect2Height + 2f

    // Design coordinates are scaled to the canvas: x with the default, y with false
    val boltPath = Path().apply {
        // The outline starts at the bolt's bottom tip and spans about 5.35 units wide and 11.07
        // tall, the sizes the arrow placement below relies on.
        moveTo(px(iconLeft + 1.71904f), px(iconTop + 11.0662f, false))
        cubicTo(
            px(iconLeft + 1.57978f),
            px(iconTop + 11.0664f, false),
            px(iconLeft + 1.44314f),
            px(iconTop + 11.0284f, false),
            px(iconLeft + 1.32404f),
            px(iconTop + 10.9562f, false)
        )
        cubicTo(
            px(iconLeft + 0.961649f),
            px(iconTop + 10.7341f, false),
            px(iconLeft + 0.843807f),
            px(iconTop + 10.2627f, false),
            px(iconLeft + 1.05904f),
            px(iconTop + 9.89619f, false)
        )
        // Straight edges form the zigzag, and the cubic curves round the corners between them.
        lineTo(px(iconLeft + 3.21904f), px(iconTop + 6.30119f, false))
        lineTo(px(iconLeft + 0.769035f), px(iconTop + 6.30119f, false))
        cubicTo(
            px(iconLeft + 0.492041f),
            px(iconTop + 6.30085f, false),
            px(iconLeft + 0.236578f),
            px(iconTop + 6.15175f, false),
            px(iconLeft + 0.100042f),
            px(iconTop + 5.91074f, false)
        )
        cubicTo(
            px(iconLeft - 0.0364952f),
            px(iconTop + 5.66973f, false),
            px(iconLeft - 0.0330601f),
            px(iconTop + 5.37396f, false),
            px(iconLeft + 0.109035f),
            px(iconTop + 5.13619f, false)
        )
        lineTo(px(iconLeft + 2.96904f), px(iconTop + 0.376193f, false))
        cubicTo(
            px(iconLeft + 3.18764f),
            px(iconTop + 0.00904942f, false),
            px(iconLeft + 3.66338f),
            px(iconTop - 0.109886f, false),
            px(iconLeft + 4.02904f),
            px(iconTop + 0.111193f, false)
        )
        cubicTo(
            px(iconLeft + 4.39142f),
            px(iconTop + 0.333306f, false),
            px(iconLeft + 4.50927f),
            px(iconTop + 0.804674f, false),
            px(iconLeft + 4.29403f),
            px(iconTop + 1.17119f, false)
        )
        lineTo(px(iconLeft + 2.12904f), px(iconTop + 4.76619f, false))
        lineTo(px(iconLeft + 4.57904f), px(iconTop + 4.76619f, false))
        cubicTo(
            px(iconLeft + 4.85658f),
            px(iconTop + 4.76503f, false),
            px(iconLeft + 5.11299f),
            px(iconTop + 4.91428f, false),
            px(iconLeft + 5.24904f),
            px(iconTop + 5.15619f, false)
        )
        cubicTo(
            px(iconLeft + 5.38941f),
            px(iconTop + 5.39725f, false),
            px(iconLeft + 5.38941f),
            px(iconTop + 5.69514f, false),
            px(iconLeft + 5.24904f),
            px(iconTop + 5.93619f, false)
        )
        lineTo(px(iconLeft + 2.38904f), px(iconTop + 10.6912f, false))
        cubicTo(
            px(iconLeft + 2.25244f),
            px(iconTop + 10.9257f, false),
            px(iconLeft + 2.00045f),
            px(iconTop + 11.0689f, false),
            px(iconLeft + 1.72904f),
            px(iconTop + 11.0662f, false)
        )
        // The last point sits 0.01 right of the start, so close adds a short joining edge.
        close()
    }

    drawPath(
        path = boltPath,
        color = Color.White
    )

    // Arrow pointing to the right, vertically centred on the bolt
    val arrowLeft = iconLeft + 5.35f + 4.65f
    // Subtracting half the arrowhead's 5.35 height from the bolt's mid-height centres the head on
    // the bolt: in the preview, 93 + 5.535 - 2.675 = 95.86.
    val arrowTop = iconTop + 11.07f / 2 - 2.675f

    val arrowPath = Path().apply {
        // Body
        moveTo(px(arrowLeft), px(arrowTop + 2f, false))
        // A bar 1 unit high and 229 units long, running 2 units into the arrowhead that starts at
        // 227, so no gap shows.
        lineTo(px(arrowLeft + 229f), px(arrowTop + 2f, false))
        lineTo(px(arrowLeft + 229f), px(arrowTop + 3f, false))
        lineTo(px(arrowLeft), px(arrowTop + 3f, false))
        close()
    }

    val decorativeTriangle = Path().apply {
        // Arrowhead
        moveTo(px(arrowLeft + 230.76f), px(arrowTop + 2.67567f, false))
        lineTo(px(arrowLeft + 227f), px(arrowTop + 5.35135f, false))
        lineTo(px(arrowLeft + 228.10811f), px(arrowTop + 2.67567f, false))
        lineTo(px(arrowLeft + 227f), px(arrowTop, false))
        close()
    }

    drawPath(
        path = arrowPath,
        color = Color.White
    )

    drawPath(
        path = decorativeTriangle,
        color = Color.White
    )


}

/**
 * Sample layout with an 8-unit parent inset and a 109 by 58 inner rectangle at top 33.
 */
@Preview
@Composable
private fun DecorativeElementsComponent() {
    // Dimensions of the container and the inner rectangle
    val containerWidth = DESIGN_WIDTH
    val containerHeight = DESIGN_HEIGHT
    val containerAspectRatio = containerWidth / containerHeight

    val parentLeft = 8f

    val innerRect2Width = 109f
    val innerRect2Top = 33f
    val innerRect2Height = 58f

    // 54.5 + 8 = 62.5, the rectangle's centre plus the inset, passed as its left edge.
    val iconLeft = innerRect2Width / 2 + parentLeft

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(containerAspectRatio)
    ) {
        drawRect(Color.Black)
        drawLightningAndArrow(iconLeft, innerRect2Top, innerRect2Height)
    }
}

@Preview
@Composable
fun DecorativeElementsPreview() {
    DecorativeElementsComponent()
}
