/*
 * Line glyphs of the entry steps (GlyphIcon), the quick-exit icon and the logo. Like Icon, every
 * glyph is drawn on a 24-unit grid scaled to the requested size, with rounded strokes.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.ui.theme.montserratFontFamily

/** Глиф шагов входа цветом [color] размером [size]. */
@Composable
fun GlyphIcon(glyph: Glyph, color: Color, size: Dp) {
    Canvas(Modifier.size(size)) {
        // One grid unit is the smaller side divided by 24. A non-square canvas therefore keeps the
        // glyph's proportions and draws it from the top-left corner.
        val s = this.size.minDimension / 24f
        // Strokes are 2 grid units wide at any size, for example 4 px on a 48 px canvas.
        val stroke = Stroke(2f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
        fun o(x: Float, y: Float) = Offset(x * s, y * s)
        fun line(x1: Float, y1: Float, x2: Float, y2: Float) = drawLine(color, o(x1, y1), o(x2, y2), 2f * s, StrokeCap.Round)
        fun ring(x: Float, y: Float, r: Float) = drawCircle(color, r * s, o(x, y), style = stroke)
        // This takes x, y pairs in grid units, so the count must be even and at least two. When
        // closed is set, the last point is joined back to the first.
        fun path(vararg p: Float, closed: Boolean = false) = drawPath(Path().apply {
            moveTo(p[0] * s, p[1] * s)
            for (i in 2 until p.size step 2) lineTo(p[i] * s, p[i + 1] * s)
            if (closed) close()
        }, color, style = stroke)
        when (glyph) {
            // This is the only filled glyph: four cubic curves, mirrored about x = 12, run from
            // the bottom tip at (12, 20) up to the notch at (12, 7.4) and back down.
            Glyph.HEART -> drawPath(Path().apply {
                moveTo(12f * s, 20f * s)
                cubicTo(5f * s, 15f * s, 2.5f * s, 11.5f * s, 3.2f * s, 8f * s)
                cubicTo(3.9f * s, 4.5f * s, 8.6f * s, 3.6f * s, 12f * s, 7.4f * s)
                cubicTo(15.4f * s, 3.6f * s, 20.1f * s, 4.5f * s, 20.8f * s, 8f * s)
                cubicTo(21.5f * s, 11.5f * s, 19f * s, 15f * s, 12f * s, 20f * s)
                close()
            }, color, style = Fill)
            // The centres are 6 units apart with radius 5.5, so the two rings overlap.
            Glyph.RINGS -> { ring(9f, 12f, 5.5f); ring(15f, 12f, 5.5f) }
            // This is one closed outline: the roof runs from the eave at (3, 11) to the apex at
            // (12, 3.5) to the eave at (21, 11). The walls stand at x 5.5 and 18.5 and reach the
            // floor at y 20.
            Glyph.HOME -> path(3f, 11f, 12f, 3.5f, 21f, 11f, 18.5f, 11f, 18.5f, 20f, 5.5f, 20f, 5.5f, 11f, closed = true)
            // Two outlines, each open at the bottom, stand on a shared ground line, the right one
            // taller. The ground line extends 1 unit past them on each side.
            Glyph.CITY -> {
                path(3f, 20f, 3f, 9f, 10f, 9f, 10f, 20f)
                path(10f, 20f, 10f, 4f, 18f, 4f, 18f, 20f)
                line(2f, 20f, 22f, 20f)
            }
            // Two filled dots with three 1-unit dashes between them.
            Glyph.FAR -> {
                drawCircle(color, 2.5f * s, o(4.5f, 12f))
                drawCircle(color, 2.5f * s, o(19.5f, 12f))
                for (x in listOf(8.5f, 11.5f, 14.5f)) line(x, 12f, x + 1f, 12f)
            }
            Glyph.KID -> {
                ring(12f, 7f, 3f)
                // The arc starts at 200° and sweeps 140° clockwise from the 3 o'clock direction.
                // It passes over 270°, the top, forming shoulders below the head.
                drawArc(color, 200f, 140f, false, topLeft = o(6f, 12f), size = Size(12f * s, 11f * s), style = stroke)
            }
            // Each end of the slash is 6.4 units from the centre on both axes, about 9.05 units
            // away diagonally, so it meets the ring of radius 9.
            Glyph.NO -> { ring(12f, 12f, 9f); line(5.6f, 5.6f, 18.4f, 18.4f) }
            // The clock hands run from the centre up to (12, 7) and down-right to (15.5, 14).
            Glyph.WAIT -> { ring(12f, 12f, 9f); path(12f, 7f, 12f, 12f, 15.5f, 14f) }
            // The shaft leaves the ring toward the top-right, and the second path draws the
            // arrowhead corner at (20, 4).
            Glyph.MALE -> { ring(10f, 14f, 6f); path(14.5f, 9.5f, 20f, 4f); path(15f, 4f, 20f, 4f, 20f, 9f) }
            Glyph.FEMALE -> { ring(12f, 9f, 6f); line(12f, 15f, 12f, 22f); line(9f, 19f, 15f, 19f) }
            Glyph.CAMERA -> {
                drawRoundRect(color, o(2.5f, 7f), Size(19f * s, 13f * s), CornerRadius(3f * s), style = stroke)
                path(8f, 7f, 9.5f, 4f, 14.5f, 4f, 16f, 7f)
                ring(12f, 13.5f, 3.5f)
            }
            Glyph.GALLERY -> {
                drawRoundRect(color, o(3f, 4f), Size(18f * s, 16f * s), CornerRadius(3f * s), style = stroke)
                path(3.5f, 17f, 9f, 11.5f, 13f, 15f, 15.5f, 12.5f, 20.5f, 17f)
                drawCircle(color, 1.6f * s, o(15.5f, 8.5f))
            }
            Glyph.NOREPEAT -> {
                // The arc sweeps 300° from 30° and ends at 330°, near (19, 8), where the arrowhead
                // path is drawn. The gap is left on the right, and a diagonal crosses the whole
                // glyph out.
                drawArc(color, 30f, 300f, false, topLeft = o(4f, 4f), size = Size(16f * s, 16f * s), style = stroke)
                path(18.5f, 4.5f, 19.2f, 8.4f, 15.3f, 8.6f)
                line(4f, 20f, 20f, 4f)
            }
            Glyph.NOCARD -> {
                drawRoundRect(color, o(2.5f, 6f), Size(19f * s, 13f * s), CornerRadius(2.5f * s), style = stroke)
                line(2.5f, 10f, 21.5f, 10f)
                // The card outline with its stripe is crossed out by a diagonal from the
                // bottom-left to the top-right.
                line(4f, 21f, 20f, 3f)
            }
        }
    }
}

/** Значок быстрого выхода: дверь и стрелка наружу. */
@Composable
fun ExitIcon(color: Color, size: Dp = 20.dp) {
    Canvas(Modifier.size(size)) {
        val s = this.size.minDimension / 24f
        val stroke = Stroke(2f * s, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // One path holds three sub-paths started by moveTo: the door bracket, the shaft and the
        // arrowhead. All three are stroked in one draw.
        drawPath(Path().apply {
            moveTo(10f * s, 4f * s); lineTo(4f * s, 4f * s); lineTo(4f * s, 20f * s); lineTo(10f * s, 20f * s)
            moveTo(10f * s, 12f * s); lineTo(20f * s, 12f * s)
            moveTo(16f * s, 8f * s); lineTo(20f * s, 12f * s); lineTo(16f * s, 16f * s)
        }, color, style = stroke)
    }
}

/** Кольца логотипа (голубое и розовое), высотой [size]; [white] — оба белые, для тёмного фона. */
@Composable
fun LogoRings(white: Boolean, size: Dp = 24.dp) {
    // The width follows a 104 × 68 design grid, so the rings keep their shape at any height; v is
    // one grid unit.
    Canvas(Modifier.width(size * (104f / 68f)).height(size)) {
        val v = this.size.height / 68f
        val stroke = Stroke(9f * v)
        // With radius 30, centres 33 apart and stroke 9, the rings span 1 to 103 of the 104 units
        // horizontally.
        drawCircle(if (white) Color.White else Color(0xFF72D2FF), 30f * v, Offset(35.5f * v, 34f * v), style = stroke)
        drawCircle(if (white) Color.White else Color(0xFFFF5A9F), 30f * v, Offset(68.5f * v, 34f * v), style = stroke)
    }
}

/** Логотип: кольца и «Пара». */
@Composable
fun Logo() {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        LogoRings(false, size = 20.dp)
        Text("Пара", color = Ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, fontFamily = montserratFontFamily)
    }
}
