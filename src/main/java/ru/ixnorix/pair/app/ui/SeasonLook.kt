package ru.ixnorix.pair.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin
import ru.ixnorix.pair.ui.theme.app.PairTokens

internal enum class SeasonLook(val top: Long, val bottom: Long, val darkTop: Long, val darkBottom: Long, val ink: Long, val shapes: List<SeasonShape>) {
    NEW_YEAR(0xFFD6ECFF, 0xFFEAF5FF, 0xFF1A2E55, 0xFF22264E, 0xFF6FA8E0, listOf(SeasonShape.SNOWFLAKE, SeasonShape.FIR, SeasonShape.SNOWFLAKE)),
    VALENTINE(0xFFFFDCEA, 0xFFFFEEF4, 0xFF3E2045, 0xFF34223F, 0xFFFF7EAE, listOf(SeasonShape.HEART)),
    SPRING(0xFFFFE1EC, 0xFFFFF0F4, 0xFF3D2243, 0xFF33233F, 0xFFF07AA6, listOf(SeasonShape.ROSE, SeasonShape.ROSE, SeasonShape.HEART)),
    DEFENDERS(0xFFDDE5F4, 0xFFEEF2FA, 0xFF1D2A48, 0xFF22264A, 0xFF7F95C4, listOf(SeasonShape.STAR)),
    LAUGH(0xFFFFF1C4, 0xFFFFF8E2, 0xFF33301F, 0xFF2E2B38, 0xFFE0A93A, listOf(SeasonShape.SMILE, SeasonShape.STAR)),
    MAY(0xFFDDF3E4, 0xFFEEF9F1, 0xFF183028, 0xFF1F2B3A, 0xFF6DBA8A, listOf(SeasonShape.SUN, SeasonShape.LEAF)),
    SUMMER(0xFFD8F2F6, 0xFFEDF9FB, 0xFF16303A, 0xFF1C2A44, 0xFF5BB5C9, listOf(SeasonShape.WAVE, SeasonShape.SUN)),
    FAMILY(0xFFF2F7DF, 0xFFFAFCF0, 0xFF26301A, 0xFF22283A, 0xFF9CBF5A, listOf(SeasonShape.CHAMOMILE)),
    AUTUMN(0xFFFFE6D2, 0xFFFFF2E8, 0xFF3A2A1E, 0xFF32263A, 0xFFE59A5C, listOf(SeasonShape.LEAF)),
    FATHER(0xFFE1EAE6, 0xFFF0F5F2, 0xFF1D2C2A, 0xFF20283A, 0xFF7FA196, listOf(SeasonShape.HOUSE, SeasonShape.STAR)),
    MOTHER(0xFFFFE4DC, 0xFFFFF1EC, 0xFF3C2530, 0xFF33243A, 0xFFF08C7A, listOf(SeasonShape.TULIP, SeasonShape.HEART))
}

/*
 * Draws a seasonal background: a vertical two-colour gradient covered with a repeating pattern of
 * small line-art stamps. seasonBackground picks gradient and ink colours from a SeasonLook and the
 * theme, then walks a staggered grid. For each cell it derives shape, size, offset and tilt from a
 * seed built from row and column, so the pattern is the same on every redraw. It passes each stamp
 * to drawShape, which hands shapes it does not handle to drawMore. Both leave the theme and
 * colours to the caller.
 */
/** Выбирает праздничный фон по строке-иконке [icon]; для неизвестной — новогодний. */
internal fun seasonLook(icon: String): SeasonLook = when (icon) {
    "flower" -> SeasonLook.SPRING
    "sun" -> SeasonLook.MAY
    "leaf" -> SeasonLook.AUTUMN
    "heart" -> SeasonLook.VALENTINE
    "home" -> SeasonLook.FATHER
    "tulip" -> SeasonLook.MOTHER
    "wave" -> SeasonLook.SUMMER
    "star" -> SeasonLook.DEFENDERS
    "laugh" -> SeasonLook.LAUGH
    "chamomile" -> SeasonLook.FAMILY
    else -> SeasonLook.NEW_YEAR
}

/**
 * Праздничный фон-узор из штампов [look] с шагом [cell]. В тёмной теме — тёмная палитра
 * и белые полупрозрачные линии.
 * [alwaysLight] — брать светлую палитру даже в тёмной теме.
 */
@Composable
internal fun Modifier.seasonBackground(
    look: SeasonLook,
    cell: Dp = 64.dp,
    alwaysLight: Boolean = false,
): Modifier {
    // тёмная тема распознаётся по светлому brandNavy
    val dark = !alwaysLight && PairTokens.colors.brandNavy.red > 0.5f
    // The colours are chosen here, in composition, and the drawBehind lambda captures them; a
    // theme change causes recomposition, which swaps them in.
    val top = Color(if (dark) look.darkTop else look.top)
    val bottom = Color(if (dark) look.darkBottom else look.bottom)
    // светлая тема — цвет линий из look.ink; тёмная — просто белый
    val ink = if (dark) Color.White.copy(alpha = 0.13f) else Color(look.ink).copy(alpha = 0.38f)
    return this.drawBehind {
        // The gradient covers the whole area first, so the stamps drawn afterwards sit on top of
        // it.
        drawRect(Brush.verticalGradient(listOf(top, bottom)))
        val cellPx = cell.toPx()
        // One stroke is shared by every stamp; drawLine cannot take a Stroke, so those calls pass
        // s.width and a round cap on their own.
        val s = Stroke(width = 1.4.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        var row = 0
        var y = cellPx * 0.45f
        // The loops run one cell past the height and width, so stamps that cross the bottom and
        // right edges are still drawn partly rather than left out.
        while (y < size.height + cellPx) {
            var col = 0
            // сдвиг строк шахматкой
            var x = cellPx * (if (row % 2 == 0) 0.35f else 0.85f)
            while (x < size.width + cellPx) {
                // Row and column are never negative, so the seed and every remainder below are
                // non-negative; look.shapes must not be empty, or the modulo on the next line
                // throws.
                val seed = row * 31 + col * 17
                val shape = look.shapes[seed % look.shapes.size]
                // seed % 5 is in 0..4, so r ranges from 0.17 to 0.27 of a cell; for row 1, col 2
                // the seed is 65, which gives 0.17·cellPx.
                val r = cellPx * (0.17f + (seed % 5) * 0.025f)
                // The jitter stays within ±5/40 of a cell horizontally and ±4/40 vertically; for
                // seed 65, (845 % 11) − 5 = 4 and (455 % 9) − 4 = 1.
                val jx = ((seed * 13) % 11 - 5) * cellPx / 40f
                val jy = ((seed * 7) % 9 - 4) * cellPx / 40f
                // The tilt is a whole number of degrees in −20..20; seed 65 gives 1495 % 41 − 20 =
                // −1.
                val rot = (seed * 23) % 41 - 20f
                val c = Offset(x, y) + Offset(jx, jy)
                // Rotating about c turns the stamp in place instead of moving it around the canvas
                // origin.
                withTransform({ rotate(rot, c) }) {
                    drawShape(shape, c, r, ink, s)
                }
                x += cellPx; col++
            }
            // Rows are 0.86 of a cell apart, a little tighter than columns. Together with the
            // 0.35/0.85 start offsets this packs the grid like a honeycomb.
            y += cellPx * 0.86f; row++
        }
    }
}

/** Рисует один штамп-символ радиуса [r] с центром [c]. */
private fun DrawScope.drawShape(shape: SeasonShape, c: Offset, r: Float, ink: Color, s: Stroke) {
    when (shape) {
        // Six spokes at 60° steps. At 60% of each spoke's length, two barbs of 0.32r branch off at
        // ±40°.
        SeasonShape.SNOWFLAKE -> repeat(6) { i ->
            val a = Math.toRadians(i * 60.0); val dx = cos(a).toFloat(); val dy = sin(a).toFloat()
            drawLine(ink, c, c + Offset(dx * r, dy * r), s.width, StrokeCap.Round)
            val p = c + Offset(dx * r * 0.6f, dy * r * 0.6f)
            listOf(-1, 1).forEach { sgn ->
                val ba = a + sgn * Math.toRadians(40.0)
                drawLine(ink, p, p + Offset(cos(ba).toFloat() * r * 0.32f, sin(ba).toFloat() * r * 0.32f), s.width, StrokeCap.Round)
            }
        }
        // A closed three-tier outline whose half-widths grow from 0.5r to 0.75r to r, with notches
        // inward between tiers, plus a separate trunk below the base.
        SeasonShape.FIR -> {
            val tri = Path().apply {
                moveTo(c.x, c.y - r * 1.2f)
                lineTo(c.x + r * 0.5f, c.y - r * 0.45f); lineTo(c.x + r * 0.25f, c.y - r * 0.45f)
                lineTo(c.x + r * 0.75f, c.y + r * 0.25f); lineTo(c.x + r * 0.4f, c.y + r * 0.25f)
                lineTo(c.x + r * 1f, c.y + r * 0.95f)
                lineTo(c.x - r * 1f, c.y + r * 0.95f)
                lineTo(c.x - r * 0.4f, c.y + r * 0.25f); lineTo(c.x - r * 0.75f, c.y + r * 0.25f)
                lineTo(c.x - r * 0.25f, c.y - r * 0.45f); lineTo(c.x - r * 0.5f, c.y - r * 0.45f)
                close()
            }
            drawPath(tri, ink, style = s)
            drawLine(ink, Offset(c.x, c.y + r * 0.95f), Offset(c.x, c.y + r * 1.3f), s.width, StrokeCap.Round)
        }
        SeasonShape.HEART -> drawPath(heart(c, r), ink, style = s)
        // The rose outline is three cubic curves: a cup underneath and two curves closing over the
        // top at c.y − 0.8r.
        SeasonShape.ROSE -> {
            // бутон-роза: лепестки + завиток внутри и стебель с листом
            val head = Path().apply {
                moveTo(c.x - r * 0.75f, c.y - r * 0.35f)
                cubicTo(c.x - r * 0.85f, c.y + r * 0.45f, c.x + r * 0.85f, c.y + r * 0.45f, c.x + r * 0.75f, c.y - r * 0.35f)
                cubicTo(c.x + r * 0.45f, c.y - r * 0.15f, c.x + r * 0.3f, c.y - r * 0.75f, c.x, c.y - r * 0.8f)
                cubicTo(c.x - r * 0.3f, c.y - r * 0.75f, c.x - r * 0.45f, c.y - r * 0.15f, c.x - r * 0.75f, c.y - r * 0.35f)
            }
            drawPath(head, ink, style = s)
            val inner = Path().apply {
                moveTo(c.x - r * 0.3f, c.y - r * 0.3f)
                cubicTo(c.x - r * 0.2f, c.y + r * 0.1f, c.x + r * 0.35f, c.y, c.x + r * 0.25f, c.y - r * 0.4f)
            }
            drawPath(inner, ink, style = s)
            // The stem starts at c.y + 0.25r, inside the bud, and the leaf attaches to it at
            // 0.85r.
            drawLine(ink, Offset(c.x, c.y + r * 0.25f), Offset(c.x, c.y + r * 1.25f), s.width, StrokeCap.Round)
            val leaf = Path().apply {
                moveTo(c.x, c.y + r * 0.85f)
                quadraticTo(c.x + r * 0.55f, c.y + r * 0.45f, c.x + r * 0.75f, c.y + r * 0.7f)
                quadraticTo(c.x + r * 0.4f, c.y + r * 1.0f, c.x, c.y + r * 0.85f)
            }
            drawPath(leaf, ink, style = s)
        }
        SeasonShape.STAR -> {
            val star = Path()
            repeat(10) { i ->
                val ang = Math.toRadians(i * 36.0 - 90.0)
                // Ten vertices at 36° steps alternate between radius r and 0.45r. Starting at −90°
                // puts the first point straight up, since y grows downward, which gives a
                // five-pointed star.
                val rr = if (i % 2 == 0) r else r * 0.45f
                val p = c + Offset(cos(ang).toFloat() * rr, sin(ang).toFloat() * rr)
                if (i == 0) star.moveTo(p.x, p.y) else star.lineTo(p.x, p.y)
            }
            star.close(); drawPath(star, ink, style = s)
        }
        else -> drawMore(shape, c, r, ink, s)
    }
}

/** Остальные штампы. */
@Suppress("CyclomaticComplexMethod", "LongMethod")
private fun DrawScope.drawMore(shape: SeasonShape, c: Offset, r: Float, ink: Color, s: Stroke) {
    // Only shapes that drawShape does not handle arrive here. A shape missing from both functions
    // falls through to Unit and draws nothing.
    when (shape) {
        SeasonShape.CHAMOMILE -> {
            repeat(8) { i ->
                withTransform({ rotate(i * 45f, c) }) {
                    // Each petal is an oval from c.y − r to c.y − 0.38r. It is rotated in 45°
                    // steps about c, so eight petals ring the centre circle.
                    drawOval(ink, Offset(c.x - r * 0.18f, c.y - r), androidx.compose.ui.geometry.Size(r * 0.36f, r * 0.62f), style = s)
                }
            }
            drawCircle(ink, r * 0.26f, c, style = s)
        }
        SeasonShape.SUN -> {
            drawCircle(ink, r * 0.45f, c, style = s)
            repeat(8) { i ->
                val a = Math.toRadians(i * 45.0); val dx = cos(a).toFloat(); val dy = sin(a).toFloat()
                // Rays run from 0.7r to r, leaving a gap outside the 0.45r disc.
                drawLine(ink, c + Offset(dx * r * 0.7f, dy * r * 0.7f), c + Offset(dx * r, dy * r), s.width, StrokeCap.Round)
            }
        }
        SeasonShape.WAVE -> {
            val wav = Path().apply {
                // Four quadratic segments alternate crest and trough between −1.2r and 1.2r, so
                // the wave is wider than the other stamps.
                moveTo(c.x - r * 1.2f, c.y)
                quadraticTo(c.x - r * 0.9f, c.y - r * 0.5f, c.x - r * 0.6f, c.y)
                quadraticTo(c.x - r * 0.3f, c.y + r * 0.5f, c.x, c.y)
                quadraticTo(c.x + r * 0.3f, c.y - r * 0.5f, c.x + r * 0.6f, c.y)
                quadraticTo(c.x + r * 0.9f, c.y + r * 0.5f, c.x + r * 1.2f, c.y)
            }
            drawPath(wav, ink, style = s)
        }
        SeasonShape.HOUSE -> {
            val house = Path().apply {
                moveTo(c.x - r * 0.8f, c.y - r * 0.05f); lineTo(c.x, c.y - r * 0.85f); lineTo(c.x + r * 0.8f, c.y - r * 0.05f)
                // The second moveTo starts a new subpath, so roof and walls are separate open
                // lines. Nothing closes them, leaving the walls' top ends unjoined to the roof.
                moveTo(c.x - r * 0.6f, c.y - r * 0.2f); lineTo(c.x - r * 0.6f, c.y + r * 0.8f); lineTo(c.x + r * 0.6f, c.y + r * 0.8f); lineTo(c.x + r * 0.6f, c.y - r * 0.2f)
            }
            drawPath(house, ink, style = s)
            drawRect(ink, Offset(c.x - r * 0.18f, c.y + r * 0.3f), androidx.compose.ui.geometry.Size(r * 0.36f, r * 0.5f), style = s)
        }
        SeasonShape.TULIP -> {
            val tul = Path().apply {
                moveTo(c.x - r * 0.55f, c.y - r * 0.75f)
                lineTo(c.x - r * 0.25f, c.y - r * 0.45f); lineTo(c.x, c.y - r * 0.85f); lineTo(c.x + r * 0.25f, c.y - r * 0.45f); lineTo(c.x + r * 0.55f, c.y - r * 0.75f)
                cubicTo(c.x + r * 0.6f, c.y, c.x + r * 0.3f, c.y + r * 0.15f, c.x, c.y + r * 0.15f)
                cubicTo(c.x - r * 0.3f, c.y + r * 0.15f, c.x - r * 0.6f, c.y, c.x - r * 0.55f, c.y - r * 0.75f)
            }
            drawPath(tul, ink, style = s)
            drawLine(ink, Offset(c.x, c.y + r * 0.15f), Offset(c.x, c.y + r * 1.2f), s.width, StrokeCap.Round)
            val leaf = Path().apply {
                moveTo(c.x, c.y + r * 0.95f)
                quadraticTo(c.x - r * 0.6f, c.y + r * 0.7f, c.x - r * 0.65f, c.y + r * 0.3f)
                quadraticTo(c.x - r * 0.2f, c.y + r * 0.5f, c.x, c.y + r * 0.95f)
            }
            drawPath(leaf, ink, style = s)
        }
        SeasonShape.SMILE -> {
            drawCircle(ink, r, c, style = s)
            // The eyes pass no style, so they are filled dots sized from the stroke width rather
            // than from r.
            drawCircle(ink, s.width * 0.9f, Offset(c.x - r * 0.35f, c.y - r * 0.25f))
            drawCircle(ink, s.width * 0.9f, Offset(c.x + r * 0.35f, c.y - r * 0.25f))
            // In Compose, angles grow clockwise, so the sweep from 20° through 160° is the lower
            // half. The 1.1r box is centred at c.y + 0.1r, which gives a smiling mouth.
            drawArc(ink, 20f, 140f, false, Offset(c.x - r * 0.55f, c.y - r * 0.45f), androidx.compose.ui.geometry.Size(r * 1.1f, r * 1.1f), style = s)
        }
        SeasonShape.LEAF -> {
            val leaf = Path().apply {
                moveTo(c.x, c.y - r)
                cubicTo(c.x + r * 0.9f, c.y - r * 0.4f, c.x + r * 0.6f, c.y + r * 0.6f, c.x, c.y + r * 0.8f)
                cubicTo(c.x - r * 0.6f, c.y + r * 0.6f, c.x - r * 0.9f, c.y - r * 0.4f, c.x, c.y - r)
            }
            drawPath(leaf, ink, style = s)
            // The vein runs from inside the leaf at c.y − 0.7r to 0.4r below its tip, so it also
            // serves as a stalk.
            drawLine(ink, Offset(c.x, c.y - r * 0.7f), Offset(c.x, c.y + r * 1.2f), s.width, StrokeCap.Round)
        }
        else -> Unit
    }
}

/** Сердце из двух выпуклых лепестков, остриё внизу, «выемка» сверху. */
private fun heart(c: Offset, r: Float): Path = Path().apply {
    // The path starts at the bottom point, 0.85r below the centre. Two mirrored cubics bulge out
    // to ±1.25r and meet at the notch, 0.35r above the centre.
    moveTo(c.x, c.y + r * 0.85f)
    cubicTo(c.x - r * 1.25f, c.y + r * 0.05f, c.x - r * 0.75f, c.y - r * 0.95f, c.x, c.y - r * 0.35f)
    cubicTo(c.x + r * 0.75f, c.y - r * 0.95f, c.x + r * 1.25f, c.y + r * 0.05f, c.x, c.y + r * 0.85f)
    close()
}
