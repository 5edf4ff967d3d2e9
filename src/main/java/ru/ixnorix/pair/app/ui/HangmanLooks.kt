/*
 * Draws the illustrated scenes that track a guessing round. Three DrawScope painters (bridge,
 * balloon, letter) take a found fraction, a miss count out of a lives total, and won/lost flags,
 * and redraw everything from those arguments on each call. They share two helpers: person draws a
 * figure standing on a feet point, and heart draws a small heart. BridgeScene is a composable that
 * builds the bridge from drawable bitmaps and keeps its own animation state: a build fraction that
 * follows found, a meet fraction that starts on a win, and a plank fall that starts only when
 * misses grows. Every position is derived from the canvas size, so each scene rescales with its
 * container.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random
import ru.ixnorix.pair.R

/** Ширина исходной картинки сцены моста (в единицах сцены). */
private const val SRC_W = 1200f

/** Человечек: тень, туловище, голова, волосы; [armUp] — поднятая рука. */
private fun DrawScope.person(at: Offset, h: Float, color: Color, armUp: Boolean = false) {
    // at is the feet point and h the figure height, and every part is a fraction of h measured
    // upward from at. With h = 100 the body spans from 62 to 2 above the feet, and the head is
    // centred 78 up with radius 15.
    drawRoundRect(
        Color.Black.copy(alpha = 0.15f),
        at + Offset(-h * 0.2f, -h * 0.02f),
        Size(h * 0.4f, h * 0.06f),
        CornerRadius(h * 0.03f, h * 0.03f),
    )
    val body = Brush.verticalGradient(listOf(color, color.copy(alpha = 0.8f)), at.y - h * 0.62f, at.y)
    drawRoundRect(
        body,
        at + Offset(-h * 0.17f, -h * 0.62f),
        Size(h * 0.34f, h * 0.6f),
        CornerRadius(h * 0.17f, h * 0.17f),
    )
    drawCircle(Color(0xFFF6D2B8), h * 0.15f, at + Offset(0f, -h * 0.78f))
    // The hair is the upper half of an ellipse (start 180°, sweep 180°) laid over the top of the
    // head, and useCenter fills it as a solid cap.
    drawArc(
        color = Color(0xFF5B3A2A), startAngle = 180f, sweepAngle = 180f, useCenter = true,
        topLeft = at + Offset(-h * 0.16f, -h * 0.96f), size = Size(h * 0.32f, h * 0.26f),
    )
    // The raised arm starts at shoulder height on the figure's right and ends above it, at 0.3h
    // right and 0.8h up.
    if (armUp) {
        drawLine(
            color, at + Offset(h * 0.12f, -h * 0.48f), at + Offset(h * 0.3f, -h * 0.8f),
            strokeWidth = h * 0.08f, cap = StrokeCap.Round,
        )
    }
}

/**
 * Two mirrored cubic curves run from the bottom tip at c.y + 1.2r to the notch at c.y − 0.4r. With
 * r = 10 the tip is 12 below c and the notch 4 above it.
 */
private fun DrawScope.heart(c: Offset, r: Float, color: Color) {
    val p = Path().apply {
        moveTo(c.x, c.y + r * 1.2f)
        cubicTo(c.x - r * 2f, c.y, c.x - r, c.y - r * 1.4f, c.x, c.y - r * 0.4f)
        cubicTo(c.x + r, c.y - r * 1.4f, c.x + r * 2f, c.y, c.x, c.y + r * 1.2f)
        close()
    }
    drawPath(p, color)
}

// ---------- мост ----------
// Растёт пролёт досок; на победе персонажи встречаются в середине моста.
fun DrawScope.bridgeScene(
    found: Float,
    misses: Int,
    lives: Int,
    won: Boolean,
    lost: Boolean,
    left: Color,
    right: Color,
) {
    // All geometry is in fractions of w and h. Only the stroke widths and the 4 px stub offset are
    // fixed pixels.
    val w = size.width; val h = size.height
    drawRect(
        Brush.verticalGradient(listOf(Color(0xFFFFE3D1), Color(0xFFFFD0E0), Color(0xFFE3D9FF))),
    )
    drawCircle(Color(0xFFFFF1C9), w * 0.07f, Offset(w * 0.5f, 0.28f * h))
    // Вода.
    val waterTop = h * 0.82f
    val waterH = h * 0.18f
    val water = Brush.verticalGradient(listOf(Color(0xFF8FC8FF), Color(0xFF5A8FD6)), waterTop, h)
    drawRect(water, Offset(0f, waterTop), Size(w, waterH))
    // Draws five ripple strokes, each 0.04w long, stepping 0.08w from 0.32w. Their height
    // alternates between 0.88h and 0.93h through i % 2.
    for (i in 0 until 5) {
        val dx = i * 0.08f
        val y = (i % 2 * 0.05f + 0.88f) * h
        drawLine(
            Color.White.copy(alpha = 0.5f), Offset((0.32f + dx) * w, y), Offset((dx + 0.36f) * w, y),
            2f, StrokeCap.Round,
        )
    }
    // Обрывы по краям.
    val top = h * 0.55f
    // The right cliff mirrors the left, with each x becoming w − x. Both grass strips therefore
    // end at 0.22w and 0.78w, the same edges that the posts and planks use.
    for (side in listOf(0, 1)) {
        val cliff = Path()
        if (side == 0) {
            cliff.moveTo(0f, top)
            cliff.lineTo(w * 0.22f, top)
            cliff.cubicTo(0.24f * w, h * 0.7f, w * 0.18f, h * 0.85f, w * 0.2f, h)
            cliff.lineTo(0f, h)
            cliff.close()
        } else {
            cliff.moveTo(w, top)
            cliff.lineTo(w * 0.78f, top)
            cliff.cubicTo(0.76f * w, 0.7f * h, w * 0.82f, h * 0.85f, w * 0.8f, h)
            cliff.lineTo(w, h)
            cliff.close()
        }
        drawPath(
            cliff,
            Brush.verticalGradient(listOf(Color(0xFFC9A27A), Color(0xFF9C7452)), top, h),
        )
        drawRect(
            Color(0xFF8BD17C),
            Offset(if (side == 0) 0f else w * 0.78f, top - 0.03f * h),
            Size(w * 0.22f, h * 0.04f),
        )
    }
    // Столбы и провисающий канат.
    val leftX = w * 0.22f
    // The posts rise above the cliff top by the water height, so their tops sit at 0.55h − 0.18h =
    // 0.37h.
    val postTop = top - waterH
    val a = Offset(leftX, postTop)
    val rightX = w * 0.78f
    val b = Offset(rightX, postTop)
    drawLine(Color(0xFF6B4A2E), Offset(a.x, top), a, 5f)
    drawLine(Color(0xFF6B4A2E), Offset(b.x, top), b, 5f)
    // A lost game deepens the sag from 0.05h to 0.14h, and the intact hangers stretch down by the
    // same amount.
    val sag = if (lost) h * 0.14f else h * 0.05f
    val rope = Path()
    rope.moveTo(a.x, a.y)
    // The control point sits at the horizontal midpoint and both ends share a.y. The curve is
    // therefore y(t) = a.y + 4·sag·t·(1 − t), with x linear in t, which the hanger loop reuses to
    // land exactly on the rope.
    rope.quadraticTo(w / 2f, a.y + sag * 2f, b.x, b.y)
    drawPath(rope, Color(0xFF8A6440), style = Stroke(3f))
    // Подвесы: лопнувшие свисают обрывком.
    for (i in 0 until lives) {
        // Hangers are spread evenly from 0.27w to 0.73w; with lives = 6 the step is 0.092w. t
        // inverts the rope's linear x to find the rope height above each hanger.
        val x = w * (i * 0.46f / (lives - 1) + 0.27f)
        val t = (x - a.x) / (b.x - a.x)
        val y = a.y + 4f * sag * t * (1f - t)
        // snappedRopes ranks hangers by distance from the middle index (lives − 1)/2 and keeps the
        // first misses of them. The stable sort keeps ties in index order, so with lives = 6 the
        // order is 2, 3, 1, 4, 0, 5, and misses = 3 snaps {1, 2, 3}.
        if (i in snappedRopes(misses, lives)) {
            drawLine(
                Color(0xFFE0457B), Offset(x, y), Offset(x - 4f, y + h * 0.06f),
                2.5f, StrokeCap.Round,
            )
        } else {
            drawLine(Color(0xFF8A6440), Offset(x, y), Offset(x, top + (if (lost) sag else 0f)), 2f)
        }
    }
    // Доски кладутся поочерёдно с обоих краёв.
    val laid = if (won) 14 else (found * 14f).toInt().coerceAtMost(13)
    // Even i fill slots from the left post and odd i from the right, so the planks meet in the
    // middle. The 0.56w span is cut into 14 slots of 0.04w. For i = 1, n becomes 1 and x = rightX
    // − 0.04w, so that plank ends flush with the right post.
    for (i in 0 until 14) {
        val fromLeft = i % 2 == 0
        var n = i / 2
        val x: Float
        if (fromLeft) {
            x = leftX + n * (w * 0.56f / 14f)
        } else {
            n++
            x = rightX - n * (w * 0.56f / 14f)
        }
        if (i < laid) {
            // Each plank is inset 1 px on both sides of its slot, leaving a 2 px seam between
            // neighbours.
            val plankH = h * 0.04f
            drawRoundRect(
                Brush.verticalGradient(listOf(Color(0xFFD9A066), Color(0xFFA8672E)), top, top + plankH),
                Offset(x + 1f, top),
                Size(w * 0.56f / 14f - 2f, plankH),
                CornerRadius(2f, 2f),
            )
        }
    }
    val ph = h * 0.3f
    // On a win the two raised-arm figures stand 0.06w apart at mid-span with a heart over them.
    // The early return skips the figures waiting at the cliff edges.
    if (won) {
        person(Offset(w * 0.47f, top), ph, left, true)
        person(Offset(w * 0.53f, top), ph, right, true)
        heart(Offset(w * 0.5f, top - ph * 1.25f), h * 0.04f, Color(0xFFFF5C9A))
        return
    }
    person(Offset(w * 0.12f, top), ph, left)
    person(Offset(w * 0.88f, top), ph, right)
}

/** Какие канаты лопнули — по дальности от центра пролёта, первыми рвутся центральные. */
private fun snappedRopes(misses: Int, lives: Int): Set<Int> =
    (0 until lives).sortedBy { kotlin.math.abs(it - (lives - 1) / 2f) }.take(misses).toSet()

// ---------- воздушный шар ----------
// Шар поднимается с угаданными буквами и опускается с ошибками; мешки с песком сбрасываются.
fun DrawScope.balloonScene(
    found: Float,
    misses: Int,
    lives: Int,
    won: Boolean,
    lost: Boolean,
    left: Color,
    right: Color,
) {
    // Each call reseeds the generator, so every redraw consumes the same sequence.
    val w = size.width; val h = size.height
    drawRect(
        Brush.verticalGradient(listOf(Color(0xFF3B3477), Color(0xFFB96FA8), Color(0xFFFFB48A))),
    )
    // Фиксированное зерно — звёзды и город одни и те же в каждом кадре.
    val rnd = Random(4)
    // Each star uses three random values and is placed in the upper 40% of the height, so the city
    // always continues from the same point in the sequence.
    for (i in 0 until 20) {
        drawCircle(
            Color.White.copy(alpha = rnd.nextFloat() * 0.6f), 1.5f,
            Offset(rnd.nextFloat() * w, rnd.nextFloat() * h * 0.4f),
        )
    }
    // Силуэт города с окнами.
    var x = 0f
    // Buildings 0.08w–0.14w wide and 0.12h–0.28h tall are placed left to right with 2 px gaps
    // until x passes w. The building count depends on the canvas shape, which in turn shifts the
    // values the confetti draws later.
    while (x < w) {
        val bw = w * (rnd.nextFloat() * 0.06f + 0.08f)
        val bh = h * (rnd.nextFloat() * 0.16f + 0.12f)
        val y = h - bh
        drawRect(Color(0xFF2A2350), Offset(x, y), Size(bw, bh))
        // The four windows form a 2×2 grid. i % 2 picks the column at 0.2 or 0.6 of the building
        // width, and i / 2 picks the row at 0.2 or 0.5 of its height.
        for (i in 0 until 4) {
            val lit = Color(0xFFFFD58A).copy(alpha = if (rnd.nextBoolean()) 0.9f else 0.2f)
            val wx = x + (i % 2 * 0.4f + 0.2f) * bw
            val wy = y + (i / 2 * 0.3f + 0.2f) * bh
            drawRect(lit, Offset(wx, wy), Size(bw * 0.18f, bh * 0.12f))
        }
        x += bw + 2f
    }
    // Gives the anchor height as a fraction of h. A win pins it at 0.22 and a loss at 0.78;
    // otherwise guesses lift it by up to 0.18 and each miss lowers it 0.035. For example, found =
    // 0.5 and misses = 2 give 0.5 − 0.09 + 0.07 = 0.48. The dome centre sits 1.3r above this
    // anchor.
    val y = (if (won) 0.22f else if (lost) 0.78f else 0.5f - found * 0.18f + misses * 0.035f) * h
    val cx = w * 0.5f
    val r = h * 0.2f
    val c = Offset(cx, y - 1.3f * r)
    // Купол из клиньев.
    val stripes = listOf(left, Color(0xFFFFF1E8), right, Color(0xFFFFF1E8), left)
    // Each of the five wedges takes an equal slice a0..a1 of [−1, 1]; wedge 0 spans −1 to −0.6.
    // Its left edge is the reverse of the previous wedge's right edge, so neighbouring wedges
    // share boundary curves and leave no gaps.
    stripes.forEachIndexed { i, col ->
        val a0 = i * 2f / stripes.size - 1f
        val a1 = 2f / stripes.size + a0
        val p = Path()
        val l = a0 * r
        p.moveTo(l * 0.2f + cx, c.y + r * 2.1f)
        p.cubicTo(1.4f * l + cx, c.y + r * 1.2f, cx + l * 1.2f, c.y - r * 0.2f, cx, c.y - 0.05f * r)
        val rr = a1 * r
        p.cubicTo(cx + 1.2f * rr, c.y - r * 0.2f, cx + 1.4f * rr, c.y + r * 1.2f, cx + rr * 0.2f, c.y + r * 2.1f)
        p.close()
        drawPath(p, col)
    }
    // Draws a translucent highlight oval on the left side of the dome.
    drawOval(
        Color.White.copy(alpha = 0.3f),
        Offset(cx - r * 0.55f, c.y + r * 0.15f),
        Size(0.3f * r, r * 0.7f),
    )
    // Корзина на стропах.
    val basket = Offset(cx - 0.3f * r, c.y + 2.4f * r)
    // The two shroud lines run from the dome's lower rim, 2.1r below its centre, to the basket's
    // top corners, 0.6r apart.
    drawLine(Color(0xFF5B3A2A), Offset(cx - 0.2f * r, c.y + r * 2.1f), basket, 2f)
    drawLine(Color(0xFF5B3A2A), Offset(cx + 0.2f * r, c.y + r * 2.1f), basket + Offset(r * 0.6f, 0f), 2f)
    // Both figures are drawn before the basket, so its 0.35r front panel covers their lower
    // bodies.
    person(basket + Offset(0.18f * r, r * 0.15f), r * 0.55f, left)
    person(basket + Offset(0.42f * r, r * 0.15f), r * 0.55f, right)
    drawRoundRect(
        Brush.verticalGradient(listOf(Color(0xFFC98A4B), Color(0xFF8A5A2B))),
        basket,
        Size(r * 0.6f, 0.35f * r),
        CornerRadius(4f, 4f),
    )
    // Мешки с песком: на каждую ошибку один падает вниз.
    for (i in 0 until lives) {
        // The last misses bags drop; with lives = 6 and misses = 2, bags 4 and 5 fall. Bags sit in
        // two columns 0.9r apart by i % 2 and stack 0.12r lower every pair. A dropped bag is drawn
        // half transparent, (0.6 + 0.08i)r further down.
        val dropped = i >= lives - misses
        val bx = basket.x - r * 0.15f + i % 2 * r * 0.9f
        val by = basket.y + 0.1f * r + i / 2 * r * 0.12f
        if (!dropped) {
            drawRoundRect(
                Color(0xFFD9C29A), Offset(bx, by), Size(0.14f * r, r * 0.12f), CornerRadius(3f, 3f),
            )
        } else {
            drawRoundRect(
                Color(0xFFD9C29A).copy(alpha = 0.5f),
                Offset(bx, by + (i * 0.08f + 0.6f) * r),
                Size(0.14f * r, r * 0.12f),
                CornerRadius(3f, 3f),
            )
        }
    }
    // The confetti continues the same random sequence after the city, so its layout stays fixed
    // for a given canvas size.
    if (won) {
        for (i in 0 until 40) {
            val col = listOf(Color(0xFFFF5C9A), Color(0xFFFFD36E), Color(0xFF7FD8B5), Color(0xFF8CC6FF))[i % 4]
            val fx = rnd.nextFloat() * w
            val fy = rnd.nextFloat() * h * 0.7f
            drawRect(col, Offset(fx, fy), Size(5f, 9f))
        }
    }
}

// ---------- письмо ----------
// Конверт со свечой: свеча тает с ошибками, на победе печать загорается сердцем.
fun DrawScope.letterScene(
    misses: Int,
    lives: Int,
    won: Boolean,
    lost: Boolean,
) {
    // Only misses, lives and the two flags change this scene; no guess fraction is used.
    val w = size.width; val h = size.height
    drawRect(
        Brush.linearGradient(
            listOf(Color(0xFFFFE9D6), Color(0xFFF6D3C2)),
            start = Offset.Zero, end = Offset(w, h),
        ),
    )
    val envLeft = w * 0.08f
    drawRoundRect(
        Color(0xFF7A9BD9), Offset(envLeft, 0.38f * h), Size(0.64f * w, 0.52f * h), CornerRadius(10f, 10f),
    )
    // Листок, чуть повёрнутый, выглядывает из конверта.
    val midX = w * 0.4f
    val pivot = Offset(midX, h * 0.4f)
    val paperW = w * 0.54f
    val paperH = h * 0.62f
    // The shadow and the sheet are rotated together by 2° counter-clockwise about (0.4w, 0.4h).
    // The shadow is offset 0.01w and 0.02h, and three ruled lines start at 0.5h in 0.07h steps.
    rotate(-2f, pivot) {
        drawRoundRect(
            Color.Black.copy(alpha = 0.08f), Offset(0.13f * w, h * 0.12f), Size(paperW, paperH),
            CornerRadius(8f, 8f),
        )
        drawRoundRect(
            Color(0xFFFFFCF6), Offset(w * 0.12f, 0.1f * h), Size(paperW, paperH), CornerRadius(8f, 8f),
        )
        for (i in 0 until 3) {
            val ly = (i * 0.07f + 0.5f) * h
            drawLine(Color(0xFFE7D6C9), Offset(w * 0.16f, ly), Offset(w * 0.62f, ly), 2f)
        }
    }
    // The flap is drawn after the sheet so that it covers the sheet's lower part. Its apex is at
    // (0.4w, paperH), which is 0.62h.
    val bottom = 0.9f * h
    val flap = Path()
    flap.moveTo(envLeft, bottom)
    flap.lineTo(midX, paperH)
    flap.lineTo(0.72f * w, bottom)
    flap.close()
    drawPath(flap, Color(0xFF6787C9))
    // Печать.
    val sealC = Offset(midX, h * 0.74f)
    // The seal is shown faded to 25% alpha until the round is won, and only then gets its heart.
    val sealColor = if (won) Color(0xFFC2414E) else Color(0xFFC2414E).copy(alpha = 0.25f)
    val sealR = h * 0.08f
    drawCircle(sealColor, sealR, sealC)
    if (won) {
        heart(sealC, h * 0.025f, Color(0xFFFFD0D6))
    }
    // Свеча: высота — доля оставшихся жизней.
    val ratio = (lives - misses).toFloat() / lives
    val base = Offset(0.86f * w, bottom)
    val candleH = h * (ratio * 0.5f + 0.12f)
    drawRoundRect(
        Color(0xFFB08A3E), base + Offset(-w * 0.08f, -h * 0.03f), Size(w * 0.16f, h * 0.05f),
        CornerRadius(6f, 6f),
    )
    val cw = w * 0.035f
    val wax = Brush.horizontalGradient(
        listOf(Color(0xFFEFE2C8), Color(0xFFFFFBF2), Color(0xFFE4D3B0)), base.x - cw, base.x + cw,
    )
    // The wax body stops dripGap short of the holder line while its top stays at base.y − candleH.
    // The drips then start dripGap below that top.
    val dripGap = h * 0.02f
    drawRoundRect(
        wax, Offset(base.x - cw, base.y - candleH), Size(w * 0.07f, candleH - dripGap), CornerRadius(5f, 5f),
    )
    // Потёки воска — по ошибкам, не больше четырёх.
    repeat(misses.coerceAtMost(4)) { i ->
        drawRoundRect(
            Color(0xFFFFFBF2),
            Offset(base.x - cw + i * w * 0.02f, base.y - candleH + dripGap),
            Size(w * 0.012f, h * (i * 0.02f + 0.05f)),
            CornerRadius(4f, 4f),
        )
    }
    // The flame sits 0.06h above the wax top. While the round is not lost, the glow and the flame
    // oval are drawn and the function returns, so the smoke puffs are drawn only on a loss.
    val flameAt = Offset(base.x, base.y - candleH - 0.06f * h)
    if (!lost) {
        val glowR = w * 0.2f
        drawCircle(
            Brush.radialGradient(listOf(Color(0x88FFC46B), Color.Transparent), flameAt, glowR),
            glowR, flameAt,
        )
        val fh = h * 0.04f
        val flame = Brush.verticalGradient(
            listOf(Color(0xFFFFF6D8), Color(0xFFFFB33D)), flameAt.y - fh, flameAt.y + fh,
        )
        drawOval(flame, flameAt - Offset(w * 0.012f, fh), Size(w * 0.024f, h * 0.08f))
        return
    }
    // Погасшая свеча — дымок.
    repeat(3) { i ->
        drawCircle(
            Color.Gray.copy(alpha = 0.3f - i * 0.08f),
            w * (0.008f * i + 0.015f),
            flameAt - Offset(-i * 6f, i * h * 0.05f),
        )
    }
}

/**
 * Takes the same round inputs as bridgeScene plus each side's gender. A null gender falls back to
 * a female figure on the left and a male one on the right. Inside one Canvas it layers the cliffs,
 * a bridge revealed from both ends, a falling plank, the two figures and a tint for a lost round.
 * A badge over the canvas counts the planks left.
 */
@Composable
fun BridgeScene(
    found: Float,
    misses: Int,
    lives: Int,
    won: Boolean,
    lost: Boolean,
    leftFemale: Boolean?,
    rightFemale: Boolean?,
    modifier: Modifier = Modifier,
) {
    val cliffs = ImageBitmap.imageResource(R.drawable.game_bridge_cliffs)
    val bridge = ImageBitmap.imageResource(R.drawable.game_bridge)
    val plank = ImageBitmap.imageResource(R.drawable.game_plank)
    val herFront = ImageBitmap.imageResource(R.drawable.game_bridge_her)
    val himFront = ImageBitmap.imageResource(R.drawable.game_bridge_him)

    // build follows found, jumps to 1 on a win, and eases over 600 ms. meet moves 0→1 only on a
    // win, after a 500 ms delay and over 1400 ms, and drives both the walk and the heart.
    val build by animateFloatAsState(if (won) 1f else found, tween(600), label = "build")
    val meet by animateFloatAsState(if (won) 1f else 0f, tween(1400, delayMillis = 500), label = "meet")
    // На новый промах доска падает в воду: фаза 0→1.
    val fall = remember { Animatable(1f) }
    var prevMisses by remember { mutableIntStateOf(misses) }
    // The effect restarts on every change of misses but animates only on an increase; a decrease
    // just records the new count. If misses changes again mid-fall, the coroutine is cancelled
    // before prevMisses updates, and the relaunched effect snaps back to 0 and replays the fall.
    LaunchedEffect(misses) {
        if (misses > prevMisses) {
            fall.snapTo(0f)
            fall.animateTo(1f, tween(1100))
        }
        prevMisses = misses
    }

    Box(modifier) {
        Canvas(Modifier.matchParentSize()) {
            // Сцена задана в координатах исходной картинки: 860 единиц по ширине.
            val px = size.width / 860f
            val x0 = 170f
            val y0 = 470f - size.height / px / 2f
            val figH = 82f

            fun at(x: Float, y: Float) = Offset((x - x0) * px, (y - y0) * px)

            // Places a bitmap by its scene-space top-left corner and size, truncating both to
            // whole pixels.
            fun img(src: ImageBitmap, x: Float, y: Float, w: Float, h: Float, alpha: Float = 1f) {
                drawImage(
                    src,
                    dstOffset = IntOffset(at(x, y).x.toInt(), at(x, y).y.toInt()),
                    dstSize = IntSize((w * px).toInt(), (px * h).toInt()),
                    alpha = alpha,
                )
            }

            // The width keeps the bitmap's aspect at height figH. A figure is mirrored about its
            // own centre whenever its gender does not match its side, so a female bitmap is drawn
            // unmirrored only on the left and a male one only on the right.
            fun figure(female: Boolean, leftSide: Boolean, x: Float, feetY: Float) {
                val src = if (female) herFront else himFront
                val fw = src.width * figH / src.height
                val flip = female != leftSide
                scale(if (flip) -1f else 1f, 1f, at(x, feetY - figH / 2f)) {
                    img(src, x - fw / 2f, feetY - figH, fw, figH)
                }
            }

            // The cliffs image is stretched to SRC_W scene units wide with its aspect kept,
            // anchored at the scene origin.
            img(cliffs, 0f, 0f, SRC_W, cliffs.height * SRC_W / cliffs.width)
            // Мост открывается полосами от обоих краёв к центру.
            val bh = bridge.height * 404f / bridge.width
            val by = 447f - 0.57f * bh
            val grown = build * 0.4f + 0.1f
            val a = at(398f, by)
            val b = at(802f, by + bh)
            // Two clip strips, [0, grown] and [1 − grown, 1], cut the bridge's pixel span. build =
            // 0.5 gives grown = 0.3, showing 30% from each end and hiding 40% in the middle, and
            // build = 1 makes the strips meet. save and restore confine each clip to one draw.
            for ((from, to) in listOf(0f to grown, 1f - grown to 1f)) {
                drawContext.canvas.save()
                drawContext.canvas.clipRect(
                    a.x + (b.x - a.x) * from, 0f, a.x + (b.x - a.x) * to, size.height,
                )
                img(bridge, 398f, by, 404f, bh)
                drawContext.canvas.restore()
            }
            // The plank spins up to 220° about its own centre while dropping from y 440 to 860. It
            // fades as 1 − t², so alpha is 0.75 at t = 0.5.
            if (fall.value < 1f) {
                val t = fall.value
                val angle = 220f * t
                val py = 420f * t + 440f
                rotate(angle, at(600f, py)) {
                    img(plank, 591f, py - 12f, 18f, 24f, (1f - t * t).coerceIn(0f, 1f))
                }
            }
            val leftIsHer = leftFemale ?: true
            val rightIsHer = rightFemale ?: false
            // As meet goes 0→1, the feet move from y 449 to the deck line by + 0.71·bh. The
            // figures walk from x 335 and 865 to 580 and 620, ending 40 units apart.
            val feetY = (by + bh * 0.71f - 449f) * meet + 449f
            figure(leftIsHer, true, meet * 245f + 335f, feetY)
            figure(rightIsHer, false, 865f - meet * 245f, feetY)
            // The heart appears only once meet has fully arrived, 14 units above the heads, with a
            // radius of 9 scene units.
            if (meet >= 1f) {
                heart(at(600f, feetY - figH - 14f), px * 9f, Color(0xFFFF5C9A))
            }
            // The tint is drawn last, so it dims every layer beneath it.
            if (lost) {
                drawRect(Color(0x33101B4D))
            }
        }
        // left is clamped at 0 so that repeat never gets a negative count when misses exceed
        // lives. The label switches to its empty-stock text at 0, and a win hides the plank icons.
        val left = (lives - misses).coerceAtLeast(0)
        Row(
            Modifier
                .align(Alignment.BottomStart)
                .padding(10.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White.copy(alpha = 0.9f))
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                if (won) "Мост готов" else if (left == 0) "Доски кончились" else "Запас досок",
                Modifier.padding(end = 5.dp),
                color = Ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (!won) {
                repeat(left) {
                    Image(
                        painterResource(R.drawable.game_plank), null,
                        Modifier.width(9.dp).height(13.dp),
                    )
                }
            }
        }
    }
}
