/*
 * Draws each PairIcon value with Compose Canvas primitives, picking the shapes in one when
 * expression. Every coordinate is written in a 24-unit square and multiplied by one scale factor,
 * so the geometry and the stroke width grow together. The heart outline and the check mark live in
 * helpers so that more than one case, and code outside Icon, can reuse the same path.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Линейные иконки на сетке 24 с закругленными штрихами.
 * Все рисуются через Canvas цветом [tint] и масштабируются под [size].
 */
@Composable
fun Icon(icon: PairIcon, tint: Color, modifier: Modifier = Modifier, size: Dp = 24.dp) {
    Canvas(modifier.size(size)) {
        // The factor comes from the smaller side, so a non-square canvas still gets an undistorted
        // icon placed at its top-left corner. For example, a 48-pixel canvas gives s = 2 and a
        // 4-pixel stroke.
        val s = this.size.minDimension / 24f
        val stroke = Stroke(2f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
        when (icon) {
            PairIcon.TODAY -> {
                drawCircle(tint, 4.5f * s, Offset(12f * s, 12f * s), style = stroke)
                // Each of the eight rays is the same short vertical segment above the centre,
                // rotated about that centre in 45-degree steps. The segment runs from 9.5 to 7.5
                // units out, so it stops short of the 4.5-unit circle.
                for (i in 0 until 8) {
                    rotate(45f * i, Offset(12f * s, 12f * s)) {
                        drawLine(tint, Offset(12f * s, 2.5f * s), Offset(12f * s, 4.5f * s), 2f * s, StrokeCap.Round)
                    }
                }
            }
            PairIcon.TOGETHER -> {
                // The two rounded cards are tilted in opposite directions, each about a point near
                // its own centre, so they fan apart while still overlapping.
                rotate(-10f, Offset(9f * s, 13f * s)) {
                    drawRoundRect(tint, Offset(4f * s, 5f * s), Size(10f * s, 15f * s),
                        CornerRadius(2.5f * s), style = stroke)
                }
                rotate(10f, Offset(15f * s, 12f * s)) {
                    drawRoundRect(tint, Offset(10f * s, 4f * s), Size(10f * s, 15f * s),
                        CornerRadius(2.5f * s), style = stroke)
                }
            }
            // Both values share one heart path. HEART fills it and WE only traces its outline.
            PairIcon.WE, PairIcon.HEART -> {
                val path = heart(s)
                drawPath(path, tint, style = if (icon == PairIcon.HEART) Fill else stroke)
            }
            PairIcon.PROFILE -> {
                drawCircle(tint, 4f * s, Offset(12f * s, 8.5f * s), style = stroke)
                // Compose measures angles clockwise from three o'clock, so 200 to 340 degrees is
                // the upper part of an oval below the head. useCenter false leaves it as an open
                // shoulder curve.
                drawArc(tint, 200f, 140f, false, topLeft = Offset(4.5f * s, 13.5f * s),
                    size = Size(15f * s, 13f * s), style = stroke)
            }
            PairIcon.SHIELD -> {
                // The outline has flat top edges out to y 5.5, straight sides down to y 11, then
                // two cubics meeting at the tip (12, 21.5).
                val p = Path().apply {
                    moveTo(12f * s, 2.5f * s)
                    lineTo(20f * s, 5.5f * s)
                    lineTo(20f * s, 11f * s)
                    cubicTo(20f * s, 16f * s, 16.5f * s, 19.8f * s, 12f * s, 21.5f * s)
                    cubicTo(7.5f * s, 19.8f * s, 4f * s, 16f * s, 4f * s, 11f * s)
                    lineTo(4f * s, 5.5f * s)
                    close()
                }
                drawPath(p, tint, style = stroke)
            }
            PairIcon.LOCK -> {
                drawRoundRect(tint, Offset(5f * s, 10.5f * s), Size(14f * s, 10f * s),
                    CornerRadius(2.5f * s), style = stroke)
                // The 180 to 360 arc is the top half of an oval whose centre sits at y 10. Its
                // ends land half a unit above the body's top edge, which the 2-unit stroke covers.
                drawArc(tint, 180f, 180f, false, topLeft = Offset(8f * s, 4f * s),
                    size = Size(8f * s, 12f * s), style = stroke)
            }
            PairIcon.CHECK -> {
                // This passes a 2.4-unit stroke instead of the shared 2-unit one.
                checkMark(tint, s, 2.4f * s)
            }
            PairIcon.CLOSE -> {
                drawLine(tint, Offset(6f * s, 6f * s), Offset(18f * s, 18f * s), 2f * s, StrokeCap.Round)
                drawLine(tint, Offset(18f * s, 6f * s), Offset(6f * s, 18f * s), 2f * s, StrokeCap.Round)
            }
            PairIcon.ARROW -> {
                // Left open rather than closed, so the path draws a chevron and not a triangle.
                val p = Path().apply {
                    moveTo(9f * s, 5f * s)
                    lineTo(16f * s, 12f * s)
                    lineTo(9f * s, 19f * s)
                }
                drawPath(p, tint, style = stroke)
            }
            PairIcon.MAP -> {
                val p = Path().apply {
                    moveTo(3f * s, 6f * s)
                    lineTo(9f * s, 4f * s)
                    lineTo(15f * s, 6f * s)
                    lineTo(21f * s, 4f * s)
                    lineTo(21f * s, 18f * s)
                    lineTo(15f * s, 20f * s)
                    lineTo(9f * s, 18f * s)
                    lineTo(3f * s, 20f * s)
                    close()
                    // Each moveTo starts a separate fold line inside the closed outline, all drawn
                    // by one stroke call.
                    moveTo(9f * s, 4f * s)
                    lineTo(9f * s, 18f * s)
                    moveTo(15f * s, 6f * s)
                    lineTo(15f * s, 20f * s)
                }
                drawPath(p, tint, style = stroke)
            }
            PairIcon.TALK -> {
                drawRoundRect(tint, Offset(3f * s, 4f * s), Size(14f * s, 10f * s),
                    CornerRadius(3f * s), style = stroke)
                // This open path starts below the front bubble, curves into a bottom edge, dips to
                // a tail at (20, 22) and climbs to (20, 10), sketching a rear bubble's corner.
                val p = Path().apply {
                    moveTo(10f * s, 17f * s)
                    lineTo(10f * s, 18f * s)
                    cubicTo(10f * s, 19f * s, 11f * s, 20f * s, 12f * s, 20f * s)
                    lineTo(17f * s, 20f * s)
                    lineTo(20f * s, 22f * s)
                    lineTo(20f * s, 10f * s)
                }
                drawPath(p, tint, style = stroke)
            }
        }
    }
}

/**
 * The stroke width is taken in pixels, not grid units, so each caller picks its own thickness. The
 * points still use the 24-unit grid scaled by s.
 */
fun DrawScope.checkMark(tint: Color, s: Float, width: Float) {
    val p = Path().apply {
        moveTo(5.5f * s, 12.5f * s)
        lineTo(10f * s, 17f * s)
        lineTo(18.5f * s, 7.5f * s)
    }
    drawPath(p, tint, style = Stroke(width, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/**
 * Starts at the bottom tip and uses two cubics per lobe, mirrored about x 12, meeting at the notch
 * (12, 7.4). The caller decides whether to fill or stroke it.
 */
private fun heart(s: Float): Path = Path().apply {
    moveTo(12f * s, 20f * s)
    cubicTo(5f * s, 15f * s, 2.5f * s, 11.5f * s, 3.2f * s, 8f * s)
    cubicTo(3.9f * s, 4.5f * s, 8.6f * s, 3.6f * s, 12f * s, 7.4f * s)
    cubicTo(15.4f * s, 3.6f * s, 20.1f * s, 4.5f * s, 20.8f * s, 8f * s)
    cubicTo(21.5f * s, 11.5f * s, 19f * s, 15f * s, 12f * s, 20f * s)
    close()
}
