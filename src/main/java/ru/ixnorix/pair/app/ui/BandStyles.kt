/*
 * Draws decorative backgrounds behind a composable. bandSurface reads the dark-theme flag once per
 * composition, then its draw lambda clips to the element's bounds, picks one of twelve local
 * painters by the ordinal of the style, and for three spot styles fades base back in over the top
 * and bottom 20 dp. The painters are DrawScope extensions sharing base, the tone ordinal (layer)
 * and the dark flag; most first fill the whole rect with base, so earlier pixels never show
 * through. Random layouts are seeded from the tone ordinal, so the same tone and size always give
 * the same arrangement. accent maps each tone to its colour.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.Density
import ru.ixnorix.pair.ui.theme.app.PairTokens
import java.util.Calendar
import kotlin.NoWhenBranchMatchedException
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Readers get BandStyle.NONE when no provider sets a style above them.
 */
val LocalBandStyle = compositionLocalOf { BandStyle.NONE }

/** Час для часового градиента; null — берётся системное время. */
val LocalBandHour = compositionLocalOf<Int?> { null }

/**
 * Relies on declaration order: every style declared at or after WHITE_SHEET counts as neutral, so
 * reordering the enum changes this result.
 */
val BandStyle.neutral: Boolean get() = this.ordinal >= BandStyle.WHITE_SHEET.ordinal

/**
 * The when has no else, so it covers all six BandTone entries; glow and circle painters index
 * BandTone.entries modulo that count.
 */
fun BandTone.accent(): Color = when (this) {
    BandTone.LILAC -> Color(0xFFB79CFF)
    BandTone.SKY -> Color(0xFF8CC6FF)
    BandTone.BUTTER -> Color(0xFFFFCF5C)
    BandTone.ROSE -> Color(0xFFFF9EC4)
    BandTone.MINT -> Color(0xFF72D6B0)
    BandTone.PEACH -> Color(0xFFFFAE85)
}

// Умножает RGB-каналы цвета на k (альфа — непрозрачная).
private fun tint(c: Color, k: Float): Color = Color(
    red = (c.red * k).coerceIn(0f, 1f),
    green = (c.green * k).coerceIn(0f, 1f),
    blue = (c.blue * k).coerceIn(0f, 1f),
)

/**
 * Converts a dp amount to pixels, e.g. 8 dp at density 2.75 gives 22 px.
 */
private fun Float.dpPx(scope: Density): Float = this * scope.density
private fun Int.dpPx(scope: Density): Float = this * scope.density

/**
 * Рисует фон плашки в стиле [style] за содержимым: base-цвет, слои стиля
 * и затухание верхнего/нижнего краёв для spot-стилей.
 */
fun Modifier.bandSurface(
    base: Color,
    tone: BandTone,
    style: BandStyle,
    hour: Int?,
): Modifier = composed {
    // Признак тёмной темы определяется по светлоте brandNavy.
    val dark = PairTokens.colors.brandNavy.red > 0.5f
    // The tone ordinal doubles as a random seed and as an offset into colour lists, keeping each
    // tone's layout stable across redraws.
    val layer = tone.ordinal
    // drawBehind does not clip by default; the large circles below are kept inside the bounds by
    // the clipRect further down.
    this.drawBehind {

        fun DrawScope.drawGlassTop() {
            // Фон темы, base-лист с отступами и тонкая обводка.
            drawRect(if (dark) Color(0xFF14152E) else Color(0xFFF7F5FB))
            // The sheet is inset 8 dp left and right and 4.8 dp top and bottom, because height
            // minus 1.2 pad leaves 0.6 pad under it.
            val pad = 8.dpPx(this)
            drawRoundRect(
                color = base,
                topLeft = Offset(pad, pad * 0.6f),
                size = Size(size.width - pad * 2, size.height - pad * 1.2f),
                cornerRadius = CornerRadius(26.dpPx(this)),
            )
            // The outline reuses the exact sheet geometry, so the 1.2 px stroke sits on the
            // sheet's edge.
            val outline = if (dark) Color.White.copy(alpha = 0.06f) else tint(base, 0.9f)
            drawRoundRect(
                color = outline,
                topLeft = Offset(pad, pad * 0.6f),
                size = Size(size.width - pad * 2, size.height - pad * 1.2f),
                cornerRadius = CornerRadius(26.dpPx(this)),
                style = Stroke(width = 1.2f),
            )
        }

        // Spot centres fall between 10–90% of the width and 15–85% of the height, with radii of
        // 32–54% of the width.
        fun DrawScope.drawMesh() {
            // Заливка base и три размытых цветных пятна.
            drawRect(base)
            // The seed depends only on the tone, so the three spots do not move between frames.
            val rnd = Random(layer * 7 + 3)
            val tones = listOf(Color(0xFFFF8FB8), Color(0xFFB79CFF), Color(0xFF8FD0FF), Color(0xFFFFC98F))
            // Colours rotate with layer: layer 2 uses list entries 2, 3 and 0.
            repeat(3) { i ->
                val x = size.width * (0.1f + rnd.nextFloat() * 0.8f)
                val y = size.height * (0.15f + rnd.nextFloat() * 0.7f)
                val r = size.width * (0.32f + rnd.nextFloat() * 0.22f)
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(tones[(i + layer) % tones.size].copy(alpha = if (dark) 0.36f else 0.62f), Color.Transparent),
                        center = Offset(x, y), radius = r,
                    ),
                    radius = r, center = Offset(x, y),
                )
            }
        }

        // Called after drawMesh, so the panel lies on top of the spots.
        fun DrawScope.drawGlass() {
            // Стеклянная панель с градиентной обводкой — только для GLASS.
            if (style != BandStyle.GLASS) return
            val pad = 8.dpPx(this)
            val fill = if (dark) Color.White.copy(alpha = 0.07f) else Color.White.copy(alpha = 0.5f)
            drawRoundRect(
                color = fill, topLeft = Offset(pad, pad),
                size = Size(size.width - pad * 2, size.height - pad * 2),
                cornerRadius = CornerRadius(28.dpPx(this)),
            )
            // With no start or end given, the gradient runs from the top-left corner towards the
            // bottom-right.
            val edge = Brush.linearGradient(
                colors = if (dark) listOf(Color.White.copy(alpha = 0.35f), Color.White.copy(alpha = 0.1f))
                         else listOf(Color.White.copy(alpha = 0.95f), Color.White.copy(alpha = 0.1f)),
            )
            drawRoundRect(
                brush = edge, topLeft = Offset(pad, pad),
                size = Size(size.width - pad * 2, size.height - pad * 2),
                cornerRadius = CornerRadius(28.dpPx(this)), style = Stroke(width = 1.5f),
            )
        }

        fun DrawScope.drawHourGradient() {
            // HOUR_OF_DAY is 0–23 and is read at draw time, so the gradient changes only when the
            // element is redrawn.
            val h = hour ?: Calendar.getInstance()
                .get(Calendar.HOUR_OF_DAY)
            // Hours 22–4, and any provided value outside 0–23, fall into the else pair.
            val (c0, c1) = when (h) {
                in 5..10 -> Color(0xFFFFE6D6) to Color(0xFFFFF4E0)
                in 11..16 -> Color(0xFFE3F0FF) to Color(0xFFF4F8FF)
                in 17..21 -> Color(0xFFF0E4FF) to Color(0xFFFFE4F0)
                else -> Color(0xFF26244A) to Color(0xFF1B2A47)
            }
            // Gives 0, 0.12 or 0.24; layer 4 starts the gradient at 12% of the width.
            val shift = (layer % 3) * 0.12f
            // In the dark theme the hour colours are not used; a factor of 1.0 just makes base
            // opaque.
            val brush = if (dark)
                Brush.linearGradient(listOf(tint(base, 1.0f), tint(base, 0.85f)))
            else Brush.linearGradient(
                colors = listOf(c0, c1),
                start = Offset(size.width * shift, 0f),
                end = Offset(size.width, size.height),
            )
            drawRect(brush = brush)
        }

        // Fills base, then tiles small stroked hearts, asterisks and leaves over a staggered grid.
        fun DrawScope.drawDots() {
            drawRect(base)
            val ink = if (dark) Color.White else tint(base, 0.78f)
            // Штрих: едва заметный белый в тёмной теме, затемнённый base в светлой.
            val alpha = if (dark) 0.08f else 0.55f
            val fill = ink.copy(alpha = alpha)
            // At density 2 a cell is 128 px: row 0 starts at x 38.4, row 1 at x 102.4, and rows
            // sit 96 px apart from y 64.
            val cell = 64.dpPx(this)
            // The random calls run in a fixed order per shape, so the pattern repeats for the same
            // tone and size but shifts when the size changes the number of cells.
            val rnd = Random(layer * 13 + 5)
            // Сетка со сдвигом нечётных рядов и случайным смещением фигур.
            var y = cell * 0.5f; var row = 0
            while (y < size.height) {
                var x = cell * 0.3f + (row % 2) * cell * 0.5f
                while (x < size.width) {
                    // Shape radius varies between 0.8 and 1.2 times 7 dp.
                    val r = 7.dpPx(this) * (0.8f + rnd.nextFloat() * 0.4f)
                    // The jitter is up to 10 raw pixels, not dp, so it looks smaller on dense
                    // screens.
                    val cx = x + rnd.nextFloat() * 10f; val cy = y + rnd.nextFloat() * 10f
                    // 3 формы — сердечко/звёздочка/листок.
                    val path = Path()
                    when (rnd.nextInt(3)) {
                        0 -> { // сердечко
                            path.moveTo(cx, cy + r)
                            path.cubicTo(cx - r * 1.6f, cy, cx - r, cy - r * 1.1f, cx, cy - r * 0.3f)
                            path.cubicTo(cx + r, cy - r * 1.1f, cx + r * 1.6f, cy, cx, cy + r)
                        }
                        1 -> { // звёздочка
                            // Four strokes through the centre at 0°, 45°, 90° and 135° give an
                            // eight-pointed asterisk.
                            repeat(4) { i ->
                                val a = i * PI.toFloat() / 4f
                                path.moveTo(cx - cos(a) * r, cy - sin(a) * r)
                                path.lineTo(cx + cos(a) * r, cy + sin(a) * r)
                            }
                        }
                        else -> { // листок
                            path.moveTo(cx - r * 1.4f, cy)
                            path.quadraticTo(cx - r * 0.7f, cy - r, cx, cy)
                            path.quadraticTo(cx + r * 0.7f, cy + r, cx + r * 1.4f, cy)
                        }
                    }
                    drawPath(path = path, color = fill,
                        style = Stroke(width = 1.6f.dpPx(this) / 1f, cap = StrokeCap.Round))
                    x += cell
                }
                y += cell * 0.75f; row++
            }
        }

        // The parameter shadows the outer tone; the second colour is still taken from layer.
        fun DrawScope.drawAccentGlow(tone: BandTone) {
            // Крупный ореол акцента слева сверху и слабый ореол другого тона справа сверху.
            drawRect(base)
            val ring = tone.accent()
            // Picks the tone three steps ahead; with six tones, layer 1 pairs with entry 4.
            val c2 = BandTone.entries[(layer + 3) % BandTone.entries.size].accent()
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(ring.copy(alpha = if (dark) 0.38f else 0.62f), ring.copy(alpha = 0f)),
                    center = Offset(28.dpPx(this), 26.dpPx(this)), radius = 150.dpPx(this),
                ),
                radius = 150.dpPx(this), center = Offset(28.dpPx(this), 26.dpPx(this)),
            )
            // Centred 40 dp in from the right edge, so part of the halo extends past the bounds
            // and is clipped.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(c2.copy(alpha = if (dark) 0.16f else 0.26f), Color.Transparent),
                    center = Offset(size.width - 40.dpPx(this), 10.dpPx(this)), radius = 110.dpPx(this),
                ),
                radius = 110.dpPx(this), center = Offset(size.width - 40.dpPx(this), 10.dpPx(this)),
            )
        }

        fun DrawScope.drawAccentCircles(tone: BandTone) {
            // Три пятна разных тонов, разнесённые по ширине.
            drawRect(base)
            val tones = BandTone.entries
            val rnd = Random(layer * 11 + 1)
            repeat(3) { i ->
                val c = tones[(layer + i * 2) % tones.size].accent()
                // Spot i sits at 12–24%, 50–62% or 88–100% of the width, each with a radius of 42%
                // of the width.
                val px = size.width * (0.12f + i * 0.38f + rnd.nextFloat() * 0.12f)
                val py = size.height * (0.3f + rnd.nextFloat() * 0.4f)
                val core = size.width * 0.42f
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(c.copy(alpha = if (dark) 0.3f else 0.55f), c.copy(alpha = 0f)),
                        center = Offset(px, py), radius = core,
                    ),
                    radius = core, center = Offset(px, py),
                )
            }
        }

        fun DrawScope.drawAccentPulse(tone: BandTone) {
            // Одно большое пятно у верхнего края, по очереди справа и слева.
            drawRect(base)
            val c = tone.accent()
            // Even ordinals put the centre at 95% of the width, odd ones at 5%.
            val left = layer % 2 == 0
            val px = if (left) size.width * 0.95f else size.width * 0.05f
            val py = size.height * 0.1f
            // A reach of 75% of the width lets a single spot cover most of a short band.
            val reach = size.width * 0.75f
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(c.copy(alpha = if (dark) 0.34f else 0.6f), c.copy(alpha = 0f)),
                    center = Offset(px, py), radius = reach,
                ),
                radius = reach, center = Offset(px, py),
            )
        }

        fun DrawScope.drawAccentBar(tone: BandTone) {
            // Лёгкий тон акцента сверху и вертикальная акцентная полоса слева.
            drawRect(base)
            val c = tone.accent()
            // With no size given, the rect covers the whole area, but the wash fades out by 72 dp.
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(c.copy(alpha = if (dark) 0.10f else 0.14f), Color.Transparent),
                    startY = 0f, endY = 72.dpPx(this),
                ),
            )
            // The bar runs from 14 dp down to 14 dp above the bottom; for a 100 dp band that is 14
            // to 86 dp.
            val tag = 14.dpPx(this)
            drawRoundRect(
                color = c, topLeft = Offset(0f, tag),
                size = Size(4.dpPx(this), size.height - 28.dpPx(this)), cornerRadius = CornerRadius(2.dpPx(this)),
            )
        }

        // Лист поверх фона темы; в светлой теме — с мягкой тенью снизу.
        fun DrawScope.drawRim() {
            // Paints the theme backdrop first, so the 10 dp margins around the sheet show it.
            val edge = if (dark) Color(0xFF0E0F24) else Color(0xFFF2F2F6)
            drawRect(edge)
            val pad = 10.dpPx(this)
            val topLeft = Offset(pad, pad * 0.6f)
            val rsize = Size(size.width - pad * 2, size.height - pad * 1.2f)
            val corner = CornerRadius(24.dpPx(this))
            // Four faint copies shifted down by 1.5 to 6 px stack into a shadow; the sheet drawn
            // next hides all but the strip below it.
            if (!dark) for (d in 1..4) {
                drawRoundRect(
                    color = Navy.copy(alpha = 0.018f), topLeft = topLeft + Offset(0f, d * 1.5f),
                    size = rsize, cornerRadius = corner,
                )
            }
            val tint = if (dark) Color(0xFF1B1D3C) else Color.White
            drawRoundRect(color = tint, topLeft = topLeft, size = rsize, cornerRadius = corner)
            // The dark theme gets a faint outline, since a shadow would not show against a dark
            // backdrop.
            if (dark) drawRoundRect(
                color = Color.White.copy(alpha = 0.07f),
                topLeft = topLeft, size = rsize, cornerRadius = corner,
                style = Stroke(width = 1.2f),
            )
        }

        fun DrawScope.drawLineAccent() {
            drawRect(base)
            val px = 16.dpPx(this)
            // A y of 0.5 centres the 1 px line on the top pixel row; it is inset 16 dp from each
            // side.
            drawLine(
                color = if (dark) Color.White.copy(alpha = 0.1f) else Navy.copy(alpha = 0.08f),
                start = Offset(px, 0.5f), end = Offset(size.width - px, 0.5f),
                strokeWidth = 1f,
            )
        }

        // Clips every painter to the element's bounds, since glows and circles often reach past
        // them.
        clipRect(0f, 0f, size.width, size.height, ClipOp.Intersect) {
            // Ветви выбираются по порядковому номеру стиля.
            when (style.ordinal) {
                // Branches depend on the declared order of BandStyle; any ordinal above 11 throws.
                0 -> drawRect(base)
                1 -> drawGlassTop()
                2, 3 -> { drawMesh(); drawGlass() }
                4 -> drawHourGradient()
                5 -> drawDots()
                6 -> drawLineAccent()
                7 -> drawRim()
                8 -> drawAccentBar(tone)
                9 -> drawAccentPulse(tone)
                10 -> drawAccentCircles(tone)
                11 -> drawAccentGlow(tone)
                else -> throw NoWhenBranchMatchedException()
            }
            // Spot-стили: base плавно проступает у верхнего и нижнего краёв.
            if (style == BandStyle.SPOT_CORNER || style == BandStyle.SPOT_MESH || style == BandStyle.SPOT_HEADER) {
                // Runs after the style's layers, so the 20 dp gradients fade base in over them at
                // the top and bottom edges.
                val bar = 20.dpPx(this)
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(base, base.copy(alpha = 0f)),
                        startY = 0f, endY = bar,
                    ),
                    topLeft = Offset.Zero, size = Size(size.width, bar),
                )
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(base.copy(alpha = 0f), base),
                        startY = size.height - bar, endY = size.height,
                    ),
                    topLeft = Offset(0f, size.height - bar), size = Size(size.width, bar),
                )
            }
        }
    }
}
