/*
 * Draws the digits 0 through 9 as filled vector glyphs on a Compose Canvas. Each digit uses the
 * same three pieces: a pair of design-size constants, a composable that sizes and scales the
 * canvas, and a DrawScope extension that traces the outline. Control flows from the composable,
 * which derives the icon width from the requested height and the design aspect ratio. It then
 * passes to a remembered onDraw lambda that converts design units to the canvas's pixel size and
 * calls the digit's path function. Every design box is 36 units tall, so the constants and the
 * path coordinates must change together. Each digit also has a preview that renders it in green on
 * black at twice its design size.
 */
package com.coder.electricapp.components.electric

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/* 数字 1 */
const val NUMBER_ONE_DESIGN_WIDTH = 10.0f
/**
 * Together with the width above, this fixes the 10 by 36 unit box that drawOneShapePath's
 * coordinates live in. Both scale factors divide by these constants, so changing them without
 * redrawing the path stretches or squeezes the glyph.
 */
const val NUMBER_ONE_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit one at iconHeight tall, with its width kept in proportion, and fills it with
 * color. The caller's modifier is applied before size, so a modifier that already fixes the size
 * (such as fillMaxSize in the preview) wins over the computed size. The glyph then stretches to
 * whatever box it is given.
 */
@Composable
fun NumberOne(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_ONE_DESIGN_WIDTH
    val designHeight = NUMBER_ONE_DESIGN_HEIGHT
    // The width-to-height ratio of the design box is 10 / 36 ≈ 0.278. At the default 36.dp height
    // the width comes out at 10.dp, and at 72.dp it is 20.dp.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            // Here size is the canvas size in pixels, so scaleX is pixels per design unit. For
            // example, a 20.dp wide canvas at density 2 is 40 px, giving 40 / 10 = 4.
            val scaleX = size.width/designWidth
            // Height is scaled on its own. If the canvas ends up with a different aspect ratio
            // than 10:36, the glyph is distorted rather than letterboxed.
            val scaleY = size.height/designHeight
            // A pivot at Offset.Zero keeps design point (0, 0) at the canvas's top-left corner.
            // The default pivot of scale is the center, which would move the scaled glyph away
            // from those top-left-based coordinates.
            scale(scaleX, scaleY, Offset.Zero) {
                drawOneShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit one as a single closed contour in raw design units (x 0.72 to 8.784, y 6.368 to
 * 32.324) and fills it. Nothing is scaled here, so callers must wrap it in a scale that maps the
 * 10 by 36 box onto the canvas. A new Path is built on every draw.
 */
fun DrawScope.drawOneShapePath(color: Color) {
    val path = Path()
    // The contour starts on the stem's right side just above the base. It flares out into the
    // right half of the base, runs left along the bottom at y 32.324, and comes back in on the
    // left.
    path.moveTo(6.66f, 27.608f)
    path.quadraticTo(6.66f, 28.292f, 6.948f, 28.67f)
    path.quadraticTo(7.236f, 29.048f, 7.74f, 29.048f)
    path.quadraticTo(8.244f, 29.048f, 8.514f, 29.426f)
    path.quadraticTo(8.784f, 29.804f, 8.784f, 30.488f)
    path.lineTo(8.784f, 30.884f)
    path.quadraticTo(8.784f, 32.324f, 7.344f, 32.324f)
    // Each quadraticTo whose control point sits at a corner gives that corner a radius of 1.44
    // units, for example from (8.784, 30.884) through (8.784, 32.324) to (7.344, 32.324).
    path.lineTo(2.16f, 32.324f)
    path.quadraticTo(0.72f, 32.324f, 0.72f, 30.884f)
    path.lineTo(0.72f, 30.488f)
    path.quadraticTo(0.72f, 29.048f, 2.052f, 29.048f)
    path.quadraticTo(3.384f, 29.048f, 3.384f, 27.608f)
    // The stem's left edge runs straight up at x 3.384, so the stem is 6.66 - 3.384 = 3.276 units
    // wide.
    path.lineTo(3.384f, 11.084f)
    path.quadraticTo(3.384f, 9.644f, 2.052f, 9.644f)
    // This forms the small flag that sticks out left to x 0.72 at the top of the stem.
    path.quadraticTo(0.72f, 9.644f, 0.72f, 8.204f)
    path.lineTo(0.72f, 7.808f)
    path.quadraticTo(0.72f, 6.368f, 2.16f, 6.368f)
    path.lineTo(3.024f, 6.368f)
    path.quadraticTo(4.068f, 6.368f, 4.788f, 7.088f)
    // This straight 45° step of 1.152 units in x and y bevels the top-right corner instead of
    // rounding it.
    path.lineTo(5.94f, 8.24f)
    path.quadraticTo(6.66f, 8.96f, 6.66f, 10.004f)
    path.lineTo(6.66f, 27.608f)
    // The last lineTo already returns to the start point, so close adds no visible segment and
    // only marks the contour closed.
    path.close()
    // Only a color is passed, so the default fill style applies and the whole closed outline is
    // painted solid.
    drawPath(
        path = path,
        color = color
    )
}

/**
 * Wraps the digit in a black 20 by 72 dp Box, twice the design size. fillMaxSize overrides
 * NumberOne's own 10 by 36 dp sizing, so each design unit spans 2 dp.
 */
@Preview(showBackground = true)
@Composable
fun NumberOnePreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_ONE_DESIGN_WIDTH.dp*2,
            height = NUMBER_ONE_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberOne(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 2 */
const val NUMBER_TWO_DESIGN_WIDTH = 19.0f
/**
 * This is the design box for drawTwoShapePath. At 19 units it is wider than the box for one
 * because this glyph reaches x 16.452.
 */
const val NUMBER_TWO_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit two. It follows the same sizing, caching and scaling steps as NumberOne, using
 * its own 19 by 36 box.
 */
@Composable
fun NumberTwo(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_TWO_DESIGN_WIDTH
    val designHeight = NUMBER_TWO_DESIGN_HEIGHT
    // The ratio is 19 / 36 ≈ 0.528. A 36.dp height gives 19.dp of width, and an 18.dp height gives
    // 9.5.dp.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            // Width and height scale independently, so the 19-unit width maps onto the canvas's
            // full pixel width.
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawTwoShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit two as one closed contour and fills it. The glyph runs from a top bar down the
 * right side, across a middle bar to the lower left, and along the bottom bar.
 */
fun DrawScope.drawTwoShapePath(color: Color) {
    val path = Path()
    // The outline starts at the top bar's upper-left rounded corner at (1.8, 7.844) and runs right
    // along y 6.404.
    path.moveTo(1.8f, 7.844f)
    path.quadraticTo(1.8f, 6.404f, 3.24f, 6.404f)
    path.lineTo(12.816f, 6.404f)
    path.quadraticTo(13.86f, 6.404f, 14.58f, 7.16f)
    path.lineTo(15.732f, 8.312f)
    path.quadraticTo(16.452f, 9.032f, 16.452f, 10.076f)
    // This is the outer right side of the upper part. It sits 3.24 units outside the inner edge at
    // x 13.212, which gives the stroke its thickness.
    path.lineTo(16.452f, 17.456f)
    path.quadraticTo(16.452f, 18.5f, 15.732f, 19.256f)
    path.lineTo(14.58f, 20.408f)
    path.quadraticTo(13.86f, 21.128f, 12.816f, 21.128f)
    // The lower edge of the middle bar turns down into the left vertical of the lower half at x
    // 5.076.
    path.lineTo(6.516f, 21.128f)
    path.quadraticTo(5.076f, 21.128f, 5.076f, 22.568f)
    path.lineTo(5.076f, 27.608f)
    path.quadraticTo(5.076f, 29.048f, 6.516f, 29.048f)
    path.lineTo(15.012f, 29.048f)
    path.quadraticTo(16.452f, 29.048f, 16.452f, 30.488f)
    path.lineTo(16.452f, 30.884f)
    path.quadraticTo(16.452f, 32.324f, 15.012f, 32.324f)
    // The bottom-left corner is shaped by two chained quadratic curves and a bevel, not by a
    // single 1.44-unit round.
    path.lineTo(5.4f, 32.324f)
    path.quadraticTo(4.86f, 32.324f, 4.446f, 32.162f)
    path.quadraticTo(4.032f, 32.0f, 3.636f, 31.64f)
    path.lineTo(2.592f, 30.74f)
    path.quadraticTo(1.8f, 29.984f, 1.8f, 28.94f)
    path.lineTo(1.8f, 21.452f)
    path.quadraticTo(1.8f, 20.912f, 1.98f, 20.498f)
    path.quadraticTo(2.16f, 20.084f, 2.556f, 19.688f)
    path.lineTo(3.672f, 18.572f)
    path.quadraticTo(4.392f, 17.852f, 5.436f, 17.852f)
    // The outline comes back along the middle bar's upper edge at y 17.852, then climbs the inner
    // right side up to the top bar.
    path.lineTo(11.772f, 17.852f)
    path.quadraticTo(13.212f, 17.852f, 13.212f, 16.412f)
    path.lineTo(13.212f, 11.12f)
    path.quadraticTo(13.212f, 9.68f, 11.772f, 9.68f)
    path.lineTo(3.24f, 9.68f)
    path.quadraticTo(1.8f, 9.68f, 1.8f, 8.24f)
    path.lineTo(1.8f, 7.844f)
    path.close()
    // The path is filled with the default fill style, so the single contour shows as a solid
    // stroke shape.
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 38 by 72 dp on black, so NumberTwo is drawn at 2 dp per design unit.
 */
@Preview(showBackground = true)
@Composable
fun NumberTwoPreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_TWO_DESIGN_WIDTH.dp*2,
            height = NUMBER_TWO_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberTwo(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 3 */
const val NUMBER_THREE_DESIGN_WIDTH = 18.0f
/**
 * This is the design box for drawThreeShapePath. The glyph's widest point is at x 16.128, inside
 * the 18-unit width.
 */
const val NUMBER_THREE_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit three in an 18 by 36 unit box, scaled to fit its canvas in the same way as the
 * other digits.
 */
@Composable
fun NumberThree(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_THREE_DESIGN_WIDTH
    val designHeight = NUMBER_THREE_DESIGN_HEIGHT
    // The ratio is 18 / 36 = 0.5, so the default 36.dp height yields an 18.dp wide canvas.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            // Scaling happens about the top-left corner, so drawThreeShapePath's coordinates map
            // directly onto the canvas.
            scale(scaleX, scaleY, Offset.Zero) {
                drawThreeShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit three as one closed contour: a right spine with three bars reaching left,
 * filled solid.
 */
fun DrawScope.drawThreeShapePath(color: Color) {
    val path = Path()
    path.moveTo(15.408f, 8.276f)
    path.quadraticTo(16.128f, 8.996f, 16.128f, 10.04f)
    path.lineTo(16.128f, 16.772f)
    // Between y 18.572 and 20.336, the curves pinch the right side in to x 14.976. This forms the
    // notch where the upper and lower halves meet.
    path.quadraticTo(16.128f, 17.816f, 15.408f, 18.572f)
    path.quadraticTo(14.976f, 19.004f, 14.976f, 19.472f)
    path.quadraticTo(14.976f, 19.904f, 15.336f, 20.264f)
    path.lineTo(15.408f, 20.336f)
    path.quadraticTo(16.128f, 21.056f, 16.128f, 22.136f)
    path.lineTo(16.128f, 28.688f)
    path.quadraticTo(16.128f, 29.732f, 15.408f, 30.452f)
    path.lineTo(14.256f, 31.604f)
    path.quadraticTo(13.536f, 32.324f, 12.492f, 32.324f)
    // This is the bottom bar's lower edge, running left to x 2.88 before the rounded corner.
    path.lineTo(2.88f, 32.324f)
    path.quadraticTo(1.44f, 32.324f, 1.44f, 30.884f)
    path.lineTo(1.44f, 30.524f)
    path.quadraticTo(1.44f, 29.084f, 2.88f, 29.084f)
    path.lineTo(11.448f, 29.084f)
    path.quadraticTo(12.888f, 29.084f, 12.888f, 27.644f)
    path.lineTo(12.888f, 22.532f)
    path.quadraticTo(12.888f, 21.092f, 11.448f, 21.092f)
    // The middle bar sits between y 17.816 and 21.092, so it is 3.276 units thick, and it ends at
    // x 1.764 on the left.
    path.lineTo(3.204f, 21.092f)
    path.quadraticTo(1.764f, 21.092f, 1.764f, 19.652f)
    path.lineTo(1.764f, 19.256f)
    path.quadraticTo(1.764f, 17.816f, 3.204f, 17.816f)
    path.lineTo(11.448f, 17.816f)
    path.quadraticTo(12.888f, 17.816f, 12.888f, 16.376f)
    path.lineTo(12.888f, 11.12f)
    path.quadraticTo(12.888f, 9.68f, 11.448f, 9.68f)
    path.lineTo(2.88f, 9.68f)
    path.quadraticTo(1.44f, 9.68f, 1.44f, 8.24f)
    path.lineTo(1.44f, 7.844f)
    path.quadraticTo(1.44f, 6.404f, 2.88f, 6.404f)
    // The top bar's upper edge leads into a bevel at the top right, which closes back to the start
    // point (15.408, 8.276).
    path.lineTo(12.492f, 6.404f)
    path.quadraticTo(13.536f, 6.404f, 14.256f, 7.124f)
    path.lineTo(15.408f, 8.276f)
    path.close()
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 36 by 72 dp, which is twice the 18 by 36 design box.
 */
@Preview(showBackground = true)
@Composable
fun NumberThreePreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_THREE_DESIGN_WIDTH.dp*2,
            height = NUMBER_THREE_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberThree(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 4 */
const val NUMBER_FOUR_DESIGN_WIDTH = 18.0f
/**
 * This is the design box for drawFourShapePath. The right stem reaches x 16.164.
 */
const val NUMBER_FOUR_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit four scaled from its 18 by 36 design box.
 */
@Composable
fun NumberFour(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_FOUR_DESIGN_WIDTH
    val designHeight = NUMBER_FOUR_DESIGN_HEIGHT
    // The ratio is 18 / 36 = 0.5, matching NumberThree, so both render at the same width for the
    // same height.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawFourShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit four as one closed contour made of a full-height right stem, a shorter left arm
 * and a crossbar. It is filled solid.
 */
fun DrawScope.drawFourShapePath(color: Color) {
    val path = Path()
    path.moveTo(12.888f, 7.844f)
    // The right stem spans x 12.888 to 16.164 and runs from y 6.404 to 32.324.
    path.quadraticTo(12.888f, 6.404f, 14.328f, 6.404f)
    path.lineTo(14.724f, 6.404f)
    path.quadraticTo(16.164f, 6.404f, 16.164f, 7.844f)
    path.lineTo(16.164f, 30.884f)
    path.quadraticTo(16.164f, 32.324f, 14.724f, 32.324f)
    path.lineTo(14.328f, 32.324f)
    path.quadraticTo(12.888f, 32.324f, 12.888f, 30.884f)
    path.lineTo(12.888f, 25.196f)
    path.quadraticTo(12.888f, 23.756f, 11.448f, 23.756f)
    // This is the crossbar's lower edge at y 23.756. It meets a beveled lower-left corner before
    // the left arm rises.
    path.lineTo(5.112f, 23.756f)
    path.quadraticTo(4.068f, 23.756f, 3.348f, 23.036f)
    path.lineTo(2.16f, 21.848f)
    path.quadraticTo(1.44f, 21.128f, 1.44f, 20.084f)
    // The left arm, between x 1.44 and 4.716, runs from y 20.084 up to its rounded top at y 6.404.
    path.lineTo(1.44f, 7.844f)
    path.quadraticTo(1.44f, 6.404f, 2.88f, 6.404f)
    path.lineTo(3.276f, 6.404f)
    path.quadraticTo(4.716f, 6.404f, 4.716f, 7.844f)
    path.lineTo(4.716f, 19.04f)
    path.quadraticTo(4.716f, 20.48f, 6.156f, 20.48f)
    // This is the crossbar's upper edge at y 20.48. It joins back into the right stem's inner
    // side, which climbs to the start point.
    path.lineTo(11.448f, 20.48f)
    path.quadraticTo(12.888f, 20.48f, 12.888f, 19.04f)
    path.lineTo(12.888f, 7.844f)
    path.close()
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 36 by 72 dp, giving NumberFour 2 dp per design unit.
 */
@Preview(showBackground = true)
@Composable
fun NumberFourPreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_FOUR_DESIGN_WIDTH.dp*2,
            height = NUMBER_FOUR_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberFour(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 5 */
const val NUMBER_FIVE_DESIGN_WIDTH = 19.0f
/**
 * This is the design box for drawFiveShapePath, 19 units wide for a glyph reaching x 16.488.
 */
const val NUMBER_FIVE_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit five scaled from its 19 by 36 design box.
 */
@Composable
fun NumberFive(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_FIVE_DESIGN_WIDTH
    val designHeight = NUMBER_FIVE_DESIGN_HEIGHT
    // The ratio is 19 / 36 ≈ 0.528, the same as for two, six, eight, nine and zero.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawFiveShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit five as one closed contour: a top bar, an upper-left side, a middle bar leading
 * into a lower-right side, and a bottom bar. It is filled solid.
 */
fun DrawScope.drawFiveShapePath(color: Color) {
    val path = Path()
    // The contour starts on the top bar's right end and runs left along its lower edge at y 9.608.
    path.moveTo(16.488f, 8.168f)
    path.quadraticTo(16.488f, 9.608f, 15.048f, 9.608f)
    path.lineTo(6.516f, 9.608f)
    path.quadraticTo(5.076f, 9.608f, 5.076f, 11.048f)
    // This is the inner left side of the upper part, at x 5.076, running down to the middle bar.
    path.lineTo(5.076f, 16.088f)
    path.quadraticTo(5.076f, 17.528f, 6.516f, 17.528f)
    path.lineTo(12.816f, 17.528f)
    path.quadraticTo(13.896f, 17.528f, 14.616f, 18.248f)
    path.lineTo(15.768f, 19.4f)
    path.quadraticTo(16.488f, 20.12f, 16.488f, 21.164f)
    // The outer right side of the lower part runs down at x 16.488 to a beveled bottom-right
    // corner.
    path.lineTo(16.488f, 28.688f)
    path.quadraticTo(16.488f, 29.228f, 16.308f, 29.642f)
    path.quadraticTo(16.128f, 30.056f, 15.732f, 30.452f)
    path.lineTo(14.58f, 31.604f)
    path.quadraticTo(13.86f, 32.324f, 12.816f, 32.324f)
    path.lineTo(3.24f, 32.324f)
    path.quadraticTo(1.8f, 32.324f, 1.8f, 30.884f)
    path.lineTo(1.8f, 30.488f)
    path.quadraticTo(1.8f, 29.048f, 3.24f, 29.048f)
    path.lineTo(11.772f, 29.048f)
    path.quadraticTo(13.212f, 29.048f, 13.212f, 27.608f)
    path.lineTo(13.212f, 22.244f)
    path.quadraticTo(13.212f, 20.804f, 11.772f, 20.804f)
    // The middle bar's lower edge at y 20.804 runs back left into the outer left side at x 1.8.
    path.lineTo(5.472f, 20.804f)
    path.quadraticTo(4.392f, 20.804f, 3.672f, 20.084f)
    path.lineTo(2.556f, 19.004f)
    path.quadraticTo(2.16f, 18.608f, 1.98f, 18.194f)
    path.quadraticTo(1.8f, 17.78f, 1.8f, 17.24f)
    path.lineTo(1.8f, 9.968f)
    path.quadraticTo(1.8f, 9.428f, 1.98f, 9.014f)
    path.quadraticTo(2.16f, 8.6f, 2.556f, 8.204f)
    path.lineTo(3.708f, 7.052f)
    path.quadraticTo(4.428f, 6.332f, 5.472f, 6.332f)
    // This is the top edge at y 6.332. A rounded corner then drops back to the start point
    // (16.488, 8.168).
    path.lineTo(15.048f, 6.332f)
    path.quadraticTo(16.488f, 6.332f, 16.488f, 7.772f)
    path.lineTo(16.488f, 8.168f)
    path.close()
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 38 by 72 dp, twice the 19 by 36 design box.
 */
@Preview(showBackground = true)
@Composable
fun NumberFivePreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_FIVE_DESIGN_WIDTH.dp*2,
            height = NUMBER_FIVE_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberFive(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 6 */
const val NUMBER_SIX_DESIGN_WIDTH = 19.0f
/**
 * This is the design box for drawSixShapePath.
 */
const val NUMBER_SIX_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit six scaled from its 19 by 36 design box.
 */
@Composable
fun NumberSix(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_SIX_DESIGN_WIDTH
    val designHeight = NUMBER_SIX_DESIGN_HEIGHT
    // The ratio is 19 / 36 ≈ 0.528, so a 36.dp height gives a 19.dp width.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawSixShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit six as two contours inside one Path. The outer outline runs clockwise on screen
 * and the lower counter runs the other way, so the default non-zero fill leaves the counter as a
 * hole.
 */
fun DrawScope.drawSixShapePath(color: Color) {
    val path = Path()
    // The outer contour starts at the tail of the top bar, then runs left along y 9.608 and down
    // the inner left side to the upper edge of the lower bowl at y 16.232.
    path.moveTo(16.488f, 8.168f)
    path.quadraticTo(16.488f, 9.608f, 15.048f, 9.608f)
    path.lineTo(6.48f, 9.608f)
    path.quadraticTo(5.04f, 9.608f, 5.04f, 11.048f)
    path.lineTo(5.04f, 14.792f)
    path.quadraticTo(5.04f, 16.232f, 6.48f, 16.232f)
    path.lineTo(12.816f, 16.232f)
    path.quadraticTo(13.896f, 16.232f, 14.616f, 16.952f)
    path.lineTo(15.768f, 18.104f)
    path.quadraticTo(16.488f, 18.824f, 16.488f, 19.868f)
    path.lineTo(16.488f, 28.688f)
    path.quadraticTo(16.488f, 29.228f, 16.308f, 29.642f)
    path.quadraticTo(16.128f, 30.056f, 15.732f, 30.452f)
    path.lineTo(14.58f, 31.604f)
    path.quadraticTo(13.86f, 32.324f, 12.816f, 32.324f)
    path.lineTo(5.436f, 32.324f)
    path.quadraticTo(4.392f, 32.324f, 3.672f, 31.604f)
    path.lineTo(2.52f, 30.452f)
    path.quadraticTo(1.8f, 29.732f, 1.8f, 28.688f)
    // The outer left side runs straight up at x 1.8, from y 28.688 to 9.968.
    path.lineTo(1.8f, 9.968f)
    path.quadraticTo(1.8f, 8.924f, 2.52f, 8.204f)
    path.lineTo(3.672f, 7.052f)
    path.quadraticTo(4.392f, 6.332f, 5.436f, 6.332f)
    path.lineTo(15.048f, 6.332f)
    path.quadraticTo(16.488f, 6.332f, 16.488f, 7.772f)
    path.lineTo(16.488f, 8.168f)
    path.close()
    // The second moveTo begins a separate contour for the lower counter, spanning x 5.04 to 13.212
    // and y 19.508 to 29.048.
    path.moveTo(11.772f, 29.048f)
    path.quadraticTo(13.212f, 29.048f, 13.212f, 27.608f)
    // This contour climbs the counter's right side, which reverses the outer contour's direction.
    // Drawing it the other way would fill the counter in.
    path.lineTo(13.212f, 20.948f)
    path.quadraticTo(13.212f, 19.508f, 11.772f, 19.508f)
    path.lineTo(6.48f, 19.508f)
    path.quadraticTo(5.04f, 19.508f, 5.04f, 20.948f)
    path.lineTo(5.04f, 27.608f)
    path.quadraticTo(5.04f, 29.048f, 6.48f, 29.048f)
    path.lineTo(11.772f, 29.048f)
    path.close()
    // One drawPath fills both contours together, so the hole depends on them sharing this Path.
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 38 by 72 dp, which gives 2 dp per design unit.
 */
@Preview(showBackground = true)
@Composable
fun NumberSixPreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_SIX_DESIGN_WIDTH.dp*2,
            height = NUMBER_SIX_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberSix(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 7 */
const val NUMBER_SEVEN_DESIGN_WIDTH = 14.0f
/**
 * This is the design box for drawSevenShapePath. It is the narrowest box after one's, at 14 units,
 * because the glyph reaches only x 13.104.
 */
const val NUMBER_SEVEN_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit seven scaled from its 14 by 36 design box.
 */
@Composable
fun NumberSeven(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_SEVEN_DESIGN_WIDTH
    val designHeight = NUMBER_SEVEN_DESIGN_HEIGHT
    // The ratio is 14 / 36 ≈ 0.389, so the default 36.dp height gives about a 14.dp width.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawSevenShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit seven as one closed contour, a top bar joined to a right stem, and fills it
 * solid.
 */
fun DrawScope.drawSevenShapePath(color: Color) {
    val path = Path()
    // The contour starts at x 1.44, and its rounded corners reach x 0.0. That puts the glyph flush
    // against the canvas's left edge, with no left margin.
    path.moveTo(1.44f, 9.608f)
    path.quadraticTo(0.0f, 9.608f, 0.0f, 8.168f)
    path.lineTo(0.0f, 7.772f)
    path.quadraticTo(0.0f, 6.332f, 1.44f, 6.332f)
    path.lineTo(9.432f, 6.332f)
    path.quadraticTo(10.512f, 6.332f, 11.232f, 7.052f)
    path.lineTo(12.384f, 8.204f)
    path.quadraticTo(13.104f, 8.924f, 13.104f, 9.968f)
    // The stem's outer right side runs at x 13.104 down to y 30.848, with the bottom rounded at y
    // 32.288.
    path.lineTo(13.104f, 30.848f)
    path.quadraticTo(13.104f, 32.288f, 11.664f, 32.288f)
    path.lineTo(11.268f, 32.288f)
    path.quadraticTo(9.828f, 32.288f, 9.828f, 30.848f)
    // The stem's inner side is at x 9.828, so the stem is 3.276 units wide.
    path.lineTo(9.828f, 11.048f)
    path.quadraticTo(9.828f, 9.608f, 8.3880005f, 9.608f)
    path.lineTo(1.44f, 9.608f)
    path.close()
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 28 by 72 dp, twice the 14 by 36 design box.
 */
@Preview(showBackground = true)
@Composable
fun NumberSevenPreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_SEVEN_DESIGN_WIDTH.dp*2,
            height = NUMBER_SEVEN_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberSeven(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 8 */
const val NUMBER_EIGHT_DESIGN_WIDTH = 19.0f
/**
 * This is the design box for drawEightShapePath.
 */
const val NUMBER_EIGHT_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit eight scaled from its 19 by 36 design box.
 */
@Composable
fun NumberEight(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_EIGHT_DESIGN_WIDTH
    val designHeight = NUMBER_EIGHT_DESIGN_HEIGHT
    // The ratio is 19 / 36 ≈ 0.528, so the default 36.dp height yields a 19.dp wide canvas.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawEightShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit eight as three contours in one Path: the outer outline, then an upper and a
 * lower counter. Both counters are drawn in the opposite direction to the outline, so the default
 * non-zero fill leaves them empty.
 */
fun DrawScope.drawEightShapePath(color: Color) {
    val path = Path()
    // The outer contour starts on the top-left bevel and runs right along y 6.368, then down the
    // right side.
    path.moveTo(3.672f, 7.088f)
    path.quadraticTo(4.392f, 6.368f, 5.472f, 6.368f)
    path.lineTo(12.888f, 6.368f)
    path.quadraticTo(13.932f, 6.368f, 14.652f, 7.124f)
    path.lineTo(15.804f, 8.276f)
    path.quadraticTo(16.524f, 8.996f, 16.524f, 10.04f)
    path.lineTo(16.524f, 16.124f)
    // Between y 17.924 and 19.688, the curves pull the right side in to x 15.372, forming the
    // waist between the two bowls.
    path.quadraticTo(16.524f, 17.168f, 15.804f, 17.924f)
    path.quadraticTo(15.372f, 18.356f, 15.372f, 18.824f)
    path.quadraticTo(15.372f, 19.256f, 15.732f, 19.616f)
    path.lineTo(15.804f, 19.688f)
    path.quadraticTo(16.524f, 20.408f, 16.524f, 21.488f)
    path.lineTo(16.524f, 28.688f)
    path.quadraticTo(16.524f, 29.228f, 16.344f, 29.642f)
    path.quadraticTo(16.164f, 30.056f, 15.768f, 30.452f)
    path.lineTo(14.616f, 31.604f)
    path.quadraticTo(13.896f, 32.324f, 12.852f, 32.324f)
    path.lineTo(5.436f, 32.324f)
    path.quadraticTo(4.392f, 32.324f, 3.672f, 31.604f)
    path.lineTo(2.52f, 30.452f)
    path.quadraticTo(1.8f, 29.732f, 1.8f, 28.688f)
    path.lineTo(1.8f, 21.488f)
    // The left side gets a matching waist between y 17.888 and 20.534, where it dips in to x
    // 3.024.
    path.quadraticTo(1.8f, 20.948f, 1.98f, 20.534f)
    path.quadraticTo(2.16f, 20.12f, 2.556f, 19.724f)
    path.quadraticTo(3.024f, 19.256f, 3.024f, 18.788f)
    path.quadraticTo(3.024f, 18.392f, 2.628f, 17.996f)
    path.lineTo(2.52f, 17.888f)
    path.quadraticTo(1.8f, 17.168f, 1.8f, 16.124f)
    path.lineTo(1.8f, 10.004f)
    path.quadraticTo(1.8f, 8.96f, 2.52f, 8.24f)
    path.lineTo(3.672f, 7.088f)
    path.close()
    // This is the upper counter, spanning x 5.076 to 13.248 and y 9.644 to 17.168. It is traced up
    // its right side, opposite to the outline.
    path.moveTo(11.808f, 17.168f)
    path.quadraticTo(13.248f, 17.168f, 13.248f, 15.728f)
    path.lineTo(13.248f, 11.084f)
    path.quadraticTo(13.248f, 9.644f, 11.808f, 9.644f)
    path.lineTo(6.516f, 9.644f)
    path.quadraticTo(5.076f, 9.644f, 5.076f, 11.084f)
    path.lineTo(5.076f, 15.728f)
    path.quadraticTo(5.076f, 17.168f, 6.516f, 17.168f)
    path.lineTo(11.808f, 17.168f)
    path.close()
    // This is the lower counter, spanning y 20.444 to 29.084. The 3.276-unit gap above it, at y
    // 17.168 to 20.444, forms the middle stroke.
    path.moveTo(11.808f, 29.084f)
    path.quadraticTo(13.248f, 29.084f, 13.248f, 27.644f)
    path.lineTo(13.248f, 21.884f)
    path.quadraticTo(13.248f, 20.444f, 11.808f, 20.444f)
    path.lineTo(6.516f, 20.444f)
    path.quadraticTo(5.076f, 20.444f, 5.076f, 21.884f)
    path.lineTo(5.076f, 27.644f)
    path.quadraticTo(5.076f, 29.084f, 6.516f, 29.084f)
    path.lineTo(11.808f, 29.084f)
    path.close()
    // All three contours are filled in one drawPath. Splitting them across separate paths would
    // paint the counters solid.
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 38 by 72 dp, which gives NumberEight 2 dp per design unit.
 */
@Preview(showBackground = true)
@Composable
fun NumberEightPreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_EIGHT_DESIGN_WIDTH.dp*2,
            height = NUMBER_EIGHT_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberEight(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 9 */
const val NUMBER_NINE_DESIGN_WIDTH = 19.0f
/**
 * This is the design box for drawNineShapePath.
 */
const val NUMBER_NINE_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit nine scaled from its 19 by 36 design box.
 */
@Composable
fun NumberNine(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_NINE_DESIGN_WIDTH
    val designHeight = NUMBER_NINE_DESIGN_HEIGHT
    // The ratio is 19 / 36 ≈ 0.528. A 54.dp height, for example, gives a width of 28.5.dp.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawNineShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit nine as an outer contour plus one upper counter. The counter runs in the
 * opposite direction, so the non-zero fill cuts it out.
 */
fun DrawScope.drawNineShapePath(color: Color) {
    val path = Path()
    // The outer contour starts on the top edge at y 6.44 and bevels down into the right side.
    path.moveTo(13.104f, 6.44f)
    path.quadraticTo(14.184f, 6.44f, 14.868f, 7.232f)
    path.lineTo(15.804f, 8.276f)
    path.quadraticTo(16.488f, 9.068f, 16.488f, 10.04f)
    path.lineTo(16.488f, 17.78f)
    path.quadraticTo(16.488f, 18.824f, 15.768f, 19.544f)
    // Between y 19.544 and 21.344, the right side pinches in to x 15.336, as in three and eight.
    path.quadraticTo(15.336f, 19.976f, 15.336f, 20.444f)
    path.quadraticTo(15.336f, 20.912f, 15.696f, 21.272f)
    path.lineTo(15.768f, 21.344f)
    path.quadraticTo(16.488f, 22.064f, 16.488f, 23.144f)
    path.lineTo(16.488f, 28.688f)
    path.quadraticTo(16.488f, 29.228f, 16.308f, 29.642f)
    path.quadraticTo(16.128f, 30.056f, 15.732f, 30.452f)
    path.lineTo(14.58f, 31.604f)
    path.quadraticTo(13.86f, 32.324f, 12.816f, 32.324f)
    path.lineTo(3.24f, 32.324f)
    path.quadraticTo(1.8f, 32.324f, 1.8f, 30.884f)
    path.lineTo(1.8f, 30.524f)
    path.quadraticTo(1.8f, 29.084f, 3.24f, 29.084f)
    path.lineTo(11.772f, 29.084f)
    path.quadraticTo(13.212f, 29.084f, 13.212f, 27.644f)
    path.lineTo(13.212f, 23.54f)
    path.quadraticTo(13.212f, 22.1f, 11.772f, 22.1f)
    // This is the lower edge of the upper bowl at y 22.1. It bevels up into the outer left side at
    // x 1.8.
    path.lineTo(5.472f, 22.1f)
    path.quadraticTo(4.428f, 22.1f, 3.708f, 21.38f)
    path.lineTo(2.52f, 20.192f)
    path.quadraticTo(1.8f, 19.472f, 1.8f, 18.428f)
    path.lineTo(1.8f, 10.04f)
    path.quadraticTo(1.8f, 9.5f, 1.98f, 9.086f)
    path.quadraticTo(2.16f, 8.672f, 2.556f, 8.276f)
    path.lineTo(3.672f, 7.16f)
    path.quadraticTo(4.392f, 6.44f, 5.472f, 6.44f)
    path.lineTo(13.104f, 6.44f)
    path.close()
    // This is the upper counter, spanning x 5.076 to 13.212 and y 9.68 to 18.824. It is traced up
    // its right side, opposite to the outer outline.
    path.moveTo(11.772f, 18.824f)
    path.quadraticTo(13.212f, 18.824f, 13.212f, 17.384f)
    path.lineTo(13.212f, 11.12f)
    path.quadraticTo(13.212f, 9.68f, 11.772f, 9.68f)
    path.lineTo(6.516f, 9.68f)
    path.quadraticTo(5.076f, 9.68f, 5.076f, 11.12f)
    path.lineTo(5.076f, 17.384f)
    path.quadraticTo(5.076f, 18.824f, 6.516f, 18.824f)
    path.lineTo(11.772f, 18.824f)
    path.close()
    // Both contours are filled together, so the counter shows as a hole in the upper bowl.
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 38 by 72 dp, twice the 19 by 36 design box.
 */
@Preview(showBackground = true)
@Composable
fun NumberNinePreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_NINE_DESIGN_WIDTH.dp*2,
            height = NUMBER_NINE_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberNine(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}

/* 数字 0 */
const val NUMBER_ZERO_DESIGN_WIDTH = 19.0f
/**
 * This is the design box for drawZeroShapePath.
 */
const val NUMBER_ZERO_DESIGN_HEIGHT = 36.0f
/**
 * Renders the digit zero scaled from its 19 by 36 design box.
 */
@Composable
fun NumberZero(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    iconHeight: Dp = 36.0.dp,
) {
    val designWidth = NUMBER_ZERO_DESIGN_WIDTH
    val designHeight = NUMBER_ZERO_DESIGN_HEIGHT
    // The ratio is 19 / 36 ≈ 0.528, so a 36.dp height gives a 19.dp wide canvas.
    val targetRatio = designWidth / designHeight
    val finalIconHeight = iconHeight
    val finalIconWidth = finalIconHeight * targetRatio
    Canvas(
        modifier = modifier.size(finalIconWidth, finalIconHeight),
        onDraw = remember(color) { {
            val scaleX = size.width/designWidth
            val scaleY = size.height/designHeight
            scale(scaleX, scaleY, Offset.Zero) {
                drawZeroShapePath(color)
            }
        } }
    )
}

/**
 * Traces the digit zero as an outer outline plus one tall counter running the opposite way, so the
 * default non-zero fill leaves the middle empty.
 */
fun DrawScope.drawZeroShapePath(color: Color) {
    val path = Path()
    // The outer contour runs along the top at y 6.404, down the right side at x 16.488, along the
    // bottom at y 32.36, and up the left side at x 1.8.
    path.moveTo(3.672f, 7.124f)
    path.quadraticTo(4.392f, 6.404f, 5.472f, 6.404f)
    path.lineTo(12.852f, 6.404f)
    path.quadraticTo(13.896f, 6.404f, 14.616f, 7.16f)
    path.lineTo(15.768f, 8.312f)
    path.quadraticTo(16.488f, 9.032f, 16.488f, 10.076f)
    path.lineTo(16.488f, 28.724f)
    path.quadraticTo(16.488f, 29.264f, 16.308f, 29.678f)
    path.quadraticTo(16.128f, 30.092f, 15.732f, 30.488f)
    path.lineTo(14.58f, 31.64f)
    path.quadraticTo(13.86f, 32.36f, 12.816f, 32.36f)
    path.lineTo(5.436f, 32.36f)
    path.quadraticTo(4.392f, 32.36f, 3.672f, 31.64f)
    path.lineTo(2.52f, 30.488f)
    path.quadraticTo(1.8f, 29.768f, 1.8f, 28.724f)
    path.lineTo(1.8f, 10.04f)
    path.quadraticTo(1.8f, 8.996f, 2.52f, 8.276f)
    path.lineTo(3.672f, 7.124f)
    path.close()
    // This is the counter, spanning x 5.076 to 13.212 and y 9.68 to 29.12. That leaves sides 3.276
    // units thick and top and bottom strokes 3.276 and 3.24 units thick.
    path.moveTo(11.772f, 29.12f)
    path.quadraticTo(13.212f, 29.12f, 13.212f, 27.68f)
    // Tracing upward here makes the counter run counterclockwise on screen, the reverse of the
    // outer contour.
    path.lineTo(13.212f, 11.12f)
    path.quadraticTo(13.212f, 9.68f, 11.772f, 9.68f)
    path.lineTo(6.516f, 9.68f)
    path.quadraticTo(5.076f, 9.68f, 5.076f, 11.12f)
    path.lineTo(5.076f, 27.68f)
    path.quadraticTo(5.076f, 29.12f, 6.516f, 29.12f)
    path.lineTo(11.772f, 29.12f)
    path.close()
    // A single drawPath fills both contours, so the counter stays unpainted.
    drawPath(
        path = path,
        color = color
    )
}

/**
 * The preview is 38 by 72 dp on black, so NumberZero is drawn at 2 dp per design unit.
 */
@Preview(showBackground = true)
@Composable
fun NumberZeroPreview() {
    Box(modifier = Modifier
        .size(
            width = NUMBER_ZERO_DESIGN_WIDTH.dp*2,
            height = NUMBER_ZERO_DESIGN_HEIGHT.dp*2
        )
        .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ){
        NumberZero(
            modifier = Modifier.fillMaxSize(),
            color = Color.Green,
        )
    }
}
