/*
 * Runs a two-player dice game on one phone. One die says what to do and the other says how, and
 * both are drawn on a Canvas over a felt table. Face and table textures are generated with
 * android.graphics from fixed seeds, so they look the same every time. TenderDiceScreen keeps the
 * game state (faces, turn, finished count) in saveable state and drives a 0..1 Animatable; each
 * frame passes that progress to drawTable, which moves, bounces and spins both dice and hands each
 * one to drawCube. drawCube rotates a cube so the chosen face points at the viewer, projects it in
 * perspective and warps the face bitmaps onto the visible sides, and TenderDiceArt reuses the same
 * textures and drawCube for a still picture.
 */
package ru.ixnorix.pair.app.ui

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ResourcesCompat

import kotlinx.coroutines.launch

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

import ru.ixnorix.pair.R
import ru.ixnorix.pair.app.RuNames
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens

// --- палитра стола --------------------------------------------------------
private val FeltRose = Color(0xFFF4B6C8)
private val FeltRoseDeep = Color(0xFFE88AA8)
private val FeltLilac = Color(0xFFD9CCF7)
private val FeltLilacDeep = Color(0xFFB6A1EE)
/**
 * Centre and rim colours of the radial gradient in feltTable.
 */
private val TableTop = Color(0xFF5B3B8C)
private val TableDeep = Color(0xFF2E1F57)

/**
 * Кубик нежности: игра вдвоём на одном телефоне. Два кубика - что сделать
 * и как; грани и стол рисуются на Canvas.
 */

private data class Pose(
    val face: Int,
    val tiltX: Float,
    val tiltY: Float,
    val spinX: Float,
    val spinY: Float,
    val spinZ: Float,
)

/** Куб: 6 граней, нормали наружу. Собрано один раз, дальше только читается. */
private class Face(val normal: FloatArray, val corners: List<FloatArray>)

/**
 * Each face lists its outward normal and four corners. The corner order matters because drawCube
 * maps the texture's top-left, top-right, bottom-right and bottom-left onto them in that order,
 * and with screen y pointing down this keeps the text upright. A face's index here is also its
 * index into TO_FRONT and into the face bitmap lists.
 */
private val FACES = listOf(
    Face(floatArrayOf(0f, 0f, 1f), listOf(
        floatArrayOf(-1f, -1f, 1f), floatArrayOf(1f, -1f, 1f),
        floatArrayOf(1f, 1f, 1f), floatArrayOf(-1f, 1f, 1f))),
    Face(floatArrayOf(0f, 0f, -1f), listOf(
        floatArrayOf(1f, -1f, -1f), floatArrayOf(-1f, -1f, -1f),
        floatArrayOf(-1f, 1f, -1f), floatArrayOf(1f, 1f, -1f))),
    Face(floatArrayOf(1f, 0f, 0f), listOf(
        floatArrayOf(1f, -1f, 1f), floatArrayOf(1f, -1f, -1f),
        floatArrayOf(1f, 1f, -1f), floatArrayOf(1f, 1f, 1f))),
    Face(floatArrayOf(-1f, 0f, 0f), listOf(
        floatArrayOf(-1f, -1f, -1f), floatArrayOf(-1f, -1f, 1f),
        floatArrayOf(-1f, 1f, 1f), floatArrayOf(-1f, 1f, -1f))),
    Face(floatArrayOf(0f, -1f, 0f), listOf(
        floatArrayOf(-1f, -1f, -1f), floatArrayOf(1f, -1f, -1f),
        floatArrayOf(1f, -1f, 1f), floatArrayOf(-1f, -1f, 1f))),
    Face(floatArrayOf(0f, 1f, 0f), listOf(
        floatArrayOf(-1f, 1f, 1f), floatArrayOf(1f, 1f, 1f),
        floatArrayOf(1f, 1f, -1f), floatArrayOf(-1f, 1f, -1f))),
)

/** Какой гранью повернуть куб к зрителю, чтобы выпала цель. */
private val TO_FRONT: List<Pair<Float, Float>> = listOf(
    0f to 0f, 0f to 180f, 0f to -90f, 0f to 90f, -90f to 0f, 90f to 0f,
)

// --- проекция --------------------------------------------------------------

private fun rotate(v: FloatArray, rx: Float, ry: Float, rz: Float): FloatArray {
    /**
     * Rotates about X, then Y, then Z, with angles in degrees; swapping the order of the three
     * steps gives a different orientation. In each step t holds the first new coordinate, so the
     * second formula still reads the old value.
     */
    var (x, y, z) = Triple(v[0], v[1], v[2])
    var t: Float
    var c = cos(rx * PI.toFloat() / 180f); var s = sin(rx * PI.toFloat() / 180f)
    t = y * c - z * s; z = y * s + z * c; y = t
    c = cos(ry * PI.toFloat() / 180f); s = sin(ry * PI.toFloat() / 180f)
    t = x * c + z * s; z = -x * s + z * c; x = t
    c = cos(rz * PI.toFloat() / 180f); s = sin(rz * PI.toFloat() / 180f)
    t = x * c - y * s; y = x * s + y * c; x = t
    return floatArrayOf(x, y, z)
}

/**
 * Applies, in order, the base rotation that brings the target face to the front (x about X, y
 * about Y), then the pose spin, then the fixed tilt. With zero spin the target face points at the
 * viewer before tilting. For example, face 1 (normal 0,0,-1) with y = 180 ends with normal 0,0,1.
 */
private fun transform(x: Float, y: Float, pose: Pose, v: FloatArray): FloatArray =
    rotate(rotate(rotate(v, x, y, 0f), pose.spinX, pose.spinY, pose.spinZ), pose.tiltX, pose.tiltY, 0f)

/**
 * Рисует куб с центром center и стороной side. Грань - битмап, натянутый
 * Matrix-преобразованием на проекцию; невидимые грани отброшены, остальные
 * отсортированы по глубине.
 */
private fun DrawScope.drawCube(
    center: Offset,
    side: Float,
    pose: Pose,
    faces: List<Bitmap>,
    edge: Color,
) {
    // TO_FRONT is indexed by pose.face, so face must be 0..5.
    val (bx, by) = TO_FRONT[pose.face]
    // Screen y grows downward, so a negative ly puts the light above, and a positive lz points
    // toward the viewer. The vector is normalised so its dot product with a unit normal stays in
    // -1..1.
    val lx = -0.45f; val ly = -0.7f; val lz = 0.55f // свет сверху
    val ln = sqrt(lx * lx + ly * ly + lz * lz)
    val lit = floatArrayOf(lx / ln, ly / ln, lz / ln)
    // Corners are scaled by f / (f - z): a corner at z = 1 by 5.2 / 4.2 ≈ 1.24 and one at z = -1
    // by 5.2 / 6.2 ≈ 0.84. Rotated corners stay within √3 of the origin, so f - z stays positive.
    val f = 5.2f // перспектива: ближе к зрителю - крупнее
    val half = side / 2f

    // Faces whose rotated normal has z at or below 0.02 point away from the viewer and are
    // dropped. The rest are sorted by summed corner depth, smallest first, so farther faces are
    // painted before nearer ones cover them.
    val drawn = FACES.mapIndexed { i, face ->
        val n = transform(bx, by, pose, face.normal)
        val pts = face.corners.map { c ->
            val p = transform(bx, by, pose, c)
            val k = f / (f - p[2])
            floatArrayOf(center.x + p[0] * half * k, center.y + p[1] * half * k, p[2])
        }
        // Keeps the FACES index so the matching texture can still be found after filtering and
        // sorting.
        Triple(i, n, pts)
    }.filter { it.second[2] > 0.02f }
        .sortedBy { it.third.sumOf { corner -> corner[2].toDouble() } }

    val canvas = drawContext.canvas.nativeCanvas
    // These paints are reused for every face, which is why shadePaint's shader is reset to null
    // before each plain fill.
    val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    val shadePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    drawn.forEach { (i, n, pts) ->
        val tex = faces[i]
        // Only the width is read: the texture is treated as a w × w square, which is what feltFace
        // produces.
        val w = tex.width.toFloat()
        // отображение квадрата текстуры в четырёхугольник грани
        val matrix = Matrix()
        // A four-point mapping gives a projective transform, so the flat square is warped onto any
        // convex quadrilateral, not only a parallelogram.
        matrix.setPolyToPoly(
            floatArrayOf(0f, 0f, w, 0f, w, w, 0f, w), 0,
            floatArrayOf(
                pts[0][0], pts[0][1], pts[1][0], pts[1][1],
                pts[2][0], pts[2][1], pts[3][0], pts[3][1],
            ), 0, 4,
        )
        val path = Path().apply {
            moveTo(pts[0][0], pts[0][1]); lineTo(pts[1][0], pts[1][1])
            lineTo(pts[2][0], pts[2][1]); lineTo(pts[3][0], pts[3][1]); close()
        }
        // подложка под гранью: затемнённый цвет нижнего края текстуры
        val edgeColor = tex.getPixel(tex.width / 2, tex.height - 2)
        // The sampled pixel is at mid-width, two rows above the bottom, which lies inside
        // feltFace's rounded rectangle, so it is felt colour rather than a transparent corner.
        edgePaint.color = android.graphics.Color.argb(
            255,
            (android.graphics.Color.red(edgeColor) * 0.72f).toInt(),
            (android.graphics.Color.green(edgeColor) * 0.66f).toInt(),
            (android.graphics.Color.blue(edgeColor) * 0.8f).toInt(),
        )
        // The underlay is drawn opaque before the bitmap, so it shows only where the texture's
        // rounded corners are transparent.
        canvas.drawPath(path, edgePaint)
        canvas.drawBitmap(tex, matrix, bitmapPaint)
        // диффузный свет: грань к источнику светлее, отвёрнутая темнее
        val s = (n[0] * lit[0] + n[1] * lit[1] + n[2] * lit[2]).coerceIn(-1f, 1f)
        // Turns the light amount into darkening. At s = 1 the alpha is 0; at s ≤ 0 the shade is
        // 0.5, which is alpha 127.
        val shade = ((1f - max(s, 0f)) * 0.5f).coerceIn(0f, 0.55f)
        shadePaint.shader = null
        shadePaint.color = android.graphics.Color.argb((shade * 255).toInt(), 24, 10, 48)
        canvas.drawPath(path, shadePaint)
        // Faces turned strongly toward the light get a white glare that fades from corner 0 to
        // corner 2 and ends at colour 0, which is transparent. Its alpha is (s - 0.6) × 160, so s
        // = 0.9 gives 48.
        if (s > 0.6f) {
            shadePaint.shader = android.graphics.LinearGradient(
                pts[0][0], pts[0][1], pts[2][0], pts[2][1],
                android.graphics.Color.argb(((s - 0.6f) * 160).toInt(), 255, 255, 255),
                0, android.graphics.Shader.TileMode.CLAMP,
            )
            canvas.drawPath(path, shadePaint)
            shadePaint.shader = null
        }
    }
}

// --- грани: генератор по сиду ----------------------------------------------

private fun feltFace(
    size: Int,
    top: Color,
    bottom: Color,
    ink: Color,
    word: String,
    mark: Int, // 0 - сердечко, 1 - две точки
    typeface: Typeface?,
    seed: Int,
): Bitmap {
    // Returns a new size × size ARGB bitmap. All steps below share one Paint, so each step resets
    // the shader, style or path effect that the step before it set.
    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val c = android.graphics.Canvas(bmp)
    val s = size.toFloat()
    val radius = s * 0.16f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Diagonal gradient from top at the top-left to bottom at the bottom-right, filling a rounded
    // square with a corner radius of 16 % of the side; the corners outside it stay transparent.
    paint.shader = android.graphics.LinearGradient(
        0f, 0f, s, s, top.toArgb(), bottom.toArgb(), android.graphics.Shader.TileMode.CLAMP,
    )
    c.drawRoundRect(android.graphics.RectF(0f, 0f, s, s), radius, radius, paint)
    paint.shader = null

    // фетр: короткие волоски по сиду
    val rnd = Random(seed)
    // A seeded Random gives the same hair pattern for a given seed every time the texture is
    // built. At size 256 the stroke is about 1.5 px and each hair is 2.6 to 9 px long.
    paint.strokeWidth = s * 0.006f
    repeat(900) {
        val x = rnd.nextFloat() * s
        val y = rnd.nextFloat() * s
        // Angles only span 0..π, because segments at a and a + π run along the same direction, so
        // half a turn covers every direction.
        val a = rnd.nextFloat() * PI.toFloat()
        val r = s * (0.01f + rnd.nextFloat() * 0.025f)
        // Light and dark hairs are equally likely. Both are mostly transparent, so they only tint
        // the gradient.
        paint.color = if (rnd.nextBoolean())
            android.graphics.Color.argb(40, 255, 255, 255)
        else
            android.graphics.Color.argb(26, 60, 20, 70)
        c.drawLine(x, y, x + r * cos(a.toDouble()).toFloat(), y + r * sin(a.toDouble()).toFloat(), paint)
    }

    // пунктирная рамка по периметру
    paint.color = android.graphics.Color.argb(150, 255, 255, 255)
    // The dashed border is inset 8 % on every side, with dashes of 3.5 % and gaps of 2.5 % of the
    // side.
    paint.strokeWidth = s * 0.012f
    paint.style = Paint.Style.STROKE
    paint.pathEffect = android.graphics.DashPathEffect(floatArrayOf(s * 0.035f, s * 0.025f), 0f)
    c.drawRoundRect(
        android.graphics.RectF(s * 0.08f, s * 0.08f, s * 0.92f, s * 0.92f),
        s * 0.1f, s * 0.1f, paint,
    )
    // Reset here so the mark and the text are filled solid instead of stroked with dashes.
    paint.pathEffect = null
    paint.style = Paint.Style.FILL

    // метка: сердечко или две точки
    paint.color = ink.copy(alpha = 0.85f).toArgb()
    val cx = s / 2f
    // The mark is centred at 27 % of the height. m sets its scale and is 14.08 px at size 256.
    val cy = s * 0.27f
    val m = s * 0.055f
    // Mark 0 is a heart made of two mirrored cubic curves that meet at the bottom tip; any other
    // value draws two dots.
    if (mark == 0) {
        val path = Path().apply {
            moveTo(cx, cy + m * 1.4f)
            cubicTo(cx - m * 2.2f, cy, cx - m * 1.1f, cy - m * 1.5f, cx, cy - m * 0.4f)
            cubicTo(cx + m * 1.1f, cy - m * 1.5f, cx + m * 2.2f, cy, cx, cy + m * 1.4f)
            close()
        }
        c.drawPath(path, paint)
    } else {
        c.drawCircle(cx - m * 1.2f, cy, m * 0.7f, paint)
        c.drawCircle(cx + m * 1.2f, cy, m * 0.7f, paint)
    }

    // надпись: в одну-две строки, кегль уменьшается, пока не влезет
    paint.typeface = typeface
    paint.color = ink.toArgb()
    paint.textAlign = Paint.Align.CENTER
    // Text splits into two lines only when it is longer than 9 characters and contains a space,
    // and then only at the first space (limit = 2). A single long word stays on one line and is
    // shrunk instead.
    val words = if (word.length > 9 && word.contains(' '))
        word.split(' ', limit = 2) else listOf(word)
    var textSize = s * 0.17f
    paint.textSize = textSize
    // Shrinks the text by 6 % per step until the widest line fits in 78 % of the side or the size
    // drops to 8 %. At size 256 it starts at 43.5 px and stops near 20.5 px, and text still too
    // wide at that size is drawn at it anyway.
    while (words.maxOf { paint.measureText(it) } > s * 0.78f && textSize > s * 0.08f) {
        textSize *= 0.94f
        paint.textSize = textSize
    }
    val line = textSize * 1.12f
    // Centres the text block around 60 % of the height. The first baseline moves up by half of the
    // extra line spacing and down by 0.35 of the text size to centre the glyphs. One line at size
    // 256 with text size 43.52 gives y = 153.6 + 15.2 ≈ 168.8.
    var y = s * 0.6f - (line * (words.size - 1)) / 2f + textSize * 0.35f
    words.forEach { w ->
        c.drawText(w, cx, y, paint)
        y += line
    }
    return bmp
}

// --- стол: фетр по сиду ----------------------------------------------------

private fun feltTable(w: Int, h: Int, seed: Int): Bitmap {
    // Builds a w × h bitmap; createBitmap needs both to be positive.
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val c = android.graphics.Canvas(bmp)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // The gradient is centred at mid-width and 38 % of the height, and reaches the rim colour at
    // 75 % of the longer side.
    paint.shader = android.graphics.RadialGradient(
        w * 0.5f, h * 0.38f, max(w, h) * 0.75f,
        TableTop.toArgb(), TableDeep.toArgb(),
        android.graphics.Shader.TileMode.CLAMP,
    )
    c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), paint)
    paint.shader = null
    val rnd = Random(seed)
    paint.strokeWidth = 1.6f
    // число волосков растёт с площадью, но не больше 9000
    val count = (w * h / 140).coerceAtMost(9000)
    repeat(count) {
        val x = rnd.nextFloat() * w
        val y = rnd.nextFloat() * h
        val a = rnd.nextFloat() * PI.toFloat()
        // Hair length is a fixed 3 to 10 pixels and does not scale with the table size.
        val r = 3f + rnd.nextFloat() * 7f
        paint.color = if (rnd.nextBoolean())
            android.graphics.Color.argb(22, 255, 220, 255)
        else
            android.graphics.Color.argb(30, 0, 0, 20)
        c.drawLine(x, y, x + r * cos(a.toDouble()).toFloat(), y + r * sin(a.toDouble()).toFloat(), paint)
    }
    return bmp
}

/**
 * Holds one bitmap per canvas size in pixels. The seed is always 7, so a cached bitmap is
 * identical to the one feltTable would rebuild.
 */
private val feltTableCache = HashMap<Pair<Int, Int>, ImageBitmap>()

/**
 * Draws the table and both dice for progress t in 0..1. At t = 1 both dice rest showing faces what
 * and how; at t = 0 they sit at table height at their outer starting points.
 */
private fun DrawScope.drawTable(
    t: Float,
    whatFaces: List<Bitmap>,
    howFaces: List<Bitmap>,
    what: Int,
    how: Int,
) {
    // Sizes are truncated to whole pixels and used both to build the table and as the cache key.
    val iw = size.width.toInt()
    val ih = size.height.toInt()
    // стол кэширован: собирается один раз на размер
    val table = feltTableCache.getOrPut(iw to ih) { feltTable(iw, ih, 7).asImageBitmap() }
    drawImage(table)

    // Each die's side is 30 % of the canvas's shorter side.
    val side = size.minDimension * 0.3f
    val inv = 1f - t
    // Cubic ease-out: t = 0.5 gives inv = 0.5 and fall = 1 - 0.125 = 0.875, so most of the travel
    // happens early and the dice slow down near rest.
    val fall = 1f - inv * inv * inv
    listOf(0, 1).forEach { which ->
        // кубики влетают с краёв и отскакивают; второй чуть запаздывает
        val restX = size.width * if (which == 0) 0.27f else 0.73f
        // away runs from 1 at t = 0 to 0 at t = 1 and scales both the sideways offset and the
        // spin, so both vanish together at rest. At t = 0 the left die starts at 27 - 18 = 9 % of
        // the width and the right die at 73 + 16 = 89 %.
        val away = 1f - fall
        val x = restX + size.width * away * if (which == 0) -0.18f else 0.16f
        val stagger = which * 0.06f
        // flat is this die's own progress. The second die stays at 0 until t = 0.06, then runs
        // 0..1 over the rest of t.
        val flat = ((t - stagger) / (1f - stagger)).coerceIn(0f, 1f)
        // |sin(2.6π·flat)| is zero at flat = 0, about 0.385 and about 0.769, which gives three
        // hops, and (1 - flat)² makes each hop smaller. The first hop peaks near flat = 0.19 at
        // about 0.65, a lift of roughly 21 % of the height. The bounce is 0 at both t = 0 and t =
        // 1.
        val bounce = abs(sin(PI.toFloat() * flat * 2.6f)) * (1f - flat) * (1f - flat)
        val restY = size.height * 0.56f
        val lift = size.height * 0.32f * bounce
        val y = restY - lift
        // This equals bounce, since lift is bounce times the same 0.32 × height. The shadow is
        // placed from restY, not y, so it stays on the table while the die rises. Its radius
        // shrinks from 0.75 to 0.5 of the side at full lift, and topLeft subtracts the same radius
        // so the oval stays centred 0.08 of the side to the right.
        val shadowFactor = (lift / (size.height * 0.32f)).coerceIn(0f, 1f)
        // тень на столе: меньше, пока кубик в воздухе
        drawOval(
            brush = Brush.radialGradient(
                listOf(Color(0x99000010), Color.Transparent),
                center = Offset(x + side * 0.08f, restY + side * 0.62f),
                radius = side * (0.75f - 0.25f * shadowFactor),
            ),
            topLeft = Offset(x - side * (0.75f - 0.25f * shadowFactor) + side * 0.08f, restY + side * 0.45f),
            size = Size(side * (1.5f - 0.5f * shadowFactor), side * 0.36f),
        )
        // вращение: большое в полёте, к нулю при остановке
        val pose = Pose(
            face = if (which == 0) what else how,
            tiltX = -24f,
            tiltY = if (which == 0) 30f else -28f,
            spinX = away * if (which == 0) 620f else 540f,
            spinY = away * if (which == 0) 480f else -560f,
            spinZ = away * if (which == 0) 90f else -120f,
        )
        // The spin values are multiples of away, for example 620° about X for the left die at t =
        // 0 and 0 at t = 1. The die therefore settles with face what or how toward the viewer
        // under the fixed tilt. The left die always uses whatFaces and the right die howFaces,
        // matching the tags drawn over the table.
        drawCube(
            Offset(x, y), side, pose,
            if (which == 0) whatFaces else howFaces,
            Color(0x33FFFFFF),
        )
    }
}

// --- сам экран -------------------------------------------------------------

@Composable
fun TenderDiceScreen(
    pair: PairState,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    initial: TenderDiceState = TenderDiceState(),
    preview: Float? = null,
    bolderOpen: Boolean = false,
) {
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()

    // состояние игры переживает пересоздание экрана
    var what by rememberSaveable { mutableIntStateOf(initial.what) }
    var how by rememberSaveable { mutableIntStateOf(initial.how) }
    var rolled by rememberSaveable { mutableStateOf(initial.rolled) }
    // The parity of turn picks who throws; done counts the tasks marked finished.
    var turn by rememberSaveable { mutableIntStateOf(initial.turn) }
    var done by rememberSaveable { mutableIntStateOf(initial.done) }

    // 0..1 - ход броска; 1 - кубики на столе. preview задаёт начальное значение
    val pos = remember { Animatable(preview ?: 1f) }
    // шрифт для надписей на гранях; без него - системный
    val typeface = remember {
        // If loading the font fails, the result is null and feltFace draws with the default
        // typeface.
        runCatching { ResourcesCompat.getFont(context, R.font.montserrat_bold) }.getOrNull()
    }
    // Textures are built once per typeface, and seeds 11..16 and 31..36 give each face its own
    // hair pattern. Each face's label is the first element of the matching TenderDiceRules entry.
    // Both lists need at least six entries, because face indices run 0..5.
    val whatFaces = remember(typeface) {
        TenderDiceRules.WHAT.mapIndexed { i, t -> feltFace(256, FeltRose, FeltRoseDeep, Navy, t.first, 0, typeface, 11 + i) }
    }
    val howFaces = remember(typeface) {
        TenderDiceRules.HOW.mapIndexed { i, t -> feltFace(256, FeltLilac, FeltLilacDeep, Navy, t.first, 1, typeface, 31 + i) }
    }

    // The first name is this user's display name, or "Вы" when it is blank; the second comes from
    // partnerName. Index 0 is this user in both lists.
    val names = listOf(pair.displayName.ifBlank { "Вы" }, partnerName(pair))
    val genders = listOf(pair.gender, pair.partnerGender)
    // thrower is the index of the current thrower: turn 0 is this user, turn 1 the partner, and so
    // on. nextPlayerGenitive uses the other index.
    val thrower = turn % 2
    val throwerDative = RuNames.dative(names[thrower], genders[thrower])
    val nextPlayerGenitive = RuNames.genitive(names[(turn + 1) % 2], genders[(turn + 1) % 2])
    // Landing is tested against 0.999 rather than exact equality. pos is not saved, so after the
    // screen is recreated it starts again at preview or 1, and a saved roll shows as already
    // landed.
    val thrown = rolled && pos.value >= 0.999f

    // бросок: новые грани, анимация падения с вибрацией в начале и в конце
    fun throwDice() {
        // New faces are chosen before the animation starts, so the dice fall toward their final
        // faces. While pos is below 0.999, the UI shows the rolling text and the buttons ignore
        // another throw.
        what = Random.nextInt(6)
        how = Random.nextInt(6)
        rolled = true
        scope.launch {
            // snapTo(0) restarts the dice from their outer starting points even after a finished
            // roll. The animation runs for 1500 ms at linear speed, and drawTable applies the
            // easing.
            pos.snapTo(0f)
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            pos.animateTo(1f, tween(1500, easing = LinearEasing))
            // This second haptic runs only after animateTo returns, when the dice have landed.
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    // The layout has the bar first, then the scrolling content with weight 1, then the action area
    // last.
    Column(modifier = Modifier.fillMaxSize()) {
        FlowBar(
            title = "Кубик нежности",
            subtitle = "Игра вдвоём на одном телефоне",
            leading = Lead.CLOSE,
            onLead = onClose,
            onSafety = onSafety,
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // чья очередь
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The dot takes the current thrower's colour from personColor, using the thrower's
                // gender and whether it is this user.
                Box(Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(personColor(genders[thrower], thrower == 0)))
                Text(
                    "Бросает ${names[thrower]}",
                    color = PairTokens.colors.brandNavy,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Spacer that pushes the counter to the right edge. The counter appears only after
                // the first finished task.
                Box(Modifier.weight(1f))
                if (done > 0) {
                    Text("заданий вместе: $done", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
            }

            // стол
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(320.dp)
                    .clip(RoundedCornerShape(32.dp))
                    .semantics {
                        // The description names the task as soon as rolled is set, including while
                        // the dice are still moving.
                        contentDescription = if (rolled)
                            "Выпало: ${TenderDiceRules.task(what, how)}"
                        else "Два кубика на войлочном столе"
                    },
            ) {
                // Reading pos.value here makes this scope recompose on every animation frame,
                // which redraws the Canvas with the new t.
                val t = pos.value
                Canvas(Modifier.fillMaxSize()) {
                    drawTable(t, whatFaces, howFaces, what, how)
                }
                // лёгкий блик сверху, затемнение снизу
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(Color(0x22FFFFFF), Color.Transparent, Color(0x33000000)),
                            ),
                        ),
                )
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The tag colours match the felt of the left (what) and right (how) dice.
                    DieTag("что", FeltRose)
                    DieTag("как", FeltLilac)
                }
            }

            // результат
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(24.dp))
                    .padding(18.dp)
                    .semantics { liveRegion = LiveRegionMode.Polite },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Three states: the rules before any throw, a rolling notice during the animation,
                // and the task once the dice have landed.
                Text(
                    if (thrown) "ЗАДАНИЕ ${throwerDative.uppercase()}"
                    else if (rolled) "БРОСОК"
                    else "ПРАВИЛА",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.6.sp,
                )
                Text(
                    if (thrown) TenderDiceRules.task(what, how)
                    else if (rolled) "Кубики катятся…"
                    else "Бросайте по очереди: один кубик\u00A0- что сделать, другой\u00A0- как",
                    modifier = Modifier.semantics { heading() },
                    color = PairTokens.colors.brandNavy,
                    fontSize = if (thrown) 24.sp else 17.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = if (thrown) 30.sp else 23.sp,
                )
                // Shown only after landing, as the prompt for the hand-over done by the finish
                // button.
                if (thrown) {
                    Text(
                        "Выполните для партнёра, потом передайте телефон",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                    )
                }
            }

            // режимы: «Смелее» доступен только при bolderOpen
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both chips are display only: neither has a click handler, and only "Нежно" is
                // drawn as selected.
                ModeChip("Нежно", on = true, Modifier.weight(1f))
                ModeChip(
                    if (bolderOpen) "Смелее" else "Смелее · закрыто",
                    on = false,
                    Modifier.weight(1f),
                )
            }
            if (!bolderOpen) {
                Text(
                    "«Смелее» откроется, если вы оба включите интимную сферу в Карте пары.",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                )
            }
        }

        BottomActions {
            // The same landing test as thrown.
            if (rolled && pos.value >= 0.999f) {
                OutlineButton(
                    "Перебросить",
                    onClick = { throwDice() },
                )
                // Finishing counts the task, passes the turn and clears rolled. what and how are
                // kept, so the table keeps showing the last faces at rest.
                FilledButton(
                    "Готово, ход ${nextPlayerGenitive}",
                    onClick = {
                        done += 1
                        turn += 1
                        rolled = false
                    },
                    modifier = Modifier.weight(1f),
                )
            } else {
                FilledButton(
                    if (rolled) "Бросаем…" else "Бросить кубики",
                    onClick = {
                        if (!rolled || pos.value >= 0.999f) {
                            throwDice()
                        }
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** Статичная картинка: два кубика на столе, без анимации. */
@Composable
fun TenderDiceArt(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val typeface = remember {
        runCatching { ResourcesCompat.getFont(context, R.font.montserrat_bold) }.getOrNull()
    }
    val whatFaces = remember(typeface) {
        TenderDiceRules.WHAT.mapIndexed { i, t -> feltFace(256, FeltRose, FeltRoseDeep, Navy, t.first, 0, typeface, 11 + i) }
    }
    val howFaces = remember(typeface) {
        TenderDiceRules.HOW.mapIndexed { i, t -> feltFace(256, FeltLilac, FeltLilacDeep, Navy, t.first, 1, typeface, 31 + i) }
    }
    // A still picture: both dice show face 0 with no spin, so the first entry of each texture list
    // faces the viewer. A small Z roll of -8° and 10° sets them slightly askew.
    Canvas(modifier) {
        val iw = size.width.toInt()
        val ih = size.height.toInt()
        // The table uses seed 7, as drawTable does, so the felt pattern matches the game screen.
        drawImage(feltTable(iw, ih, 7).asImageBitmap())
        // The side here is 33 % of the width, not of the shorter side as in drawTable.
        val side = size.width * 0.33f
        // Die centres are given as fractions of width and height. The shadow numbers repeat
        // drawTable's at zero lift, where topLeft x is c.x - 0.75 side + 0.08 side = c.x - 0.67
        // side.
        listOf(0.32f to 0.33f, 0.66f to 0.68f).forEachIndexed { i, (fx, fy) ->
            val c = Offset(size.width * fx, size.height * fy)
            // тень под кубиком
            drawOval(
                brush = Brush.radialGradient(
                    listOf(Color(0x99000010), Color.Transparent),
                    center = Offset(c.x + side * 0.08f, c.y + side * 0.62f),
                    radius = side * 0.75f,
                ),
                topLeft = Offset(c.x - side * 0.67f, c.y + side * 0.45f),
                size = Size(side * 1.5f, side * 0.36f),
            )
            drawCube(
                c, side,
                Pose(
                    face = 0,
                    tiltX = -24f,
                    tiltY = if (i == 0) 30f else -28f,
                    spinX = 0f, spinY = 0f,
                    spinZ = if (i == 0) -8f else 10f,
                ),
                if (i == 0) whatFaces else howFaces,
                Color.Transparent,
            )
        }
    }
}

/**
 * A pill label over the table: a small rounded swatch in the die's felt colour and white text on a
 * translucent white background.
 */
@Composable
private fun DieTag(label: String, color: Color) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color(0x33FFFFFF))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(Modifier
            .size(10.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(color))
        Text(label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A chip of fixed height. When on is true it is filled and bordered with Navy and uses white text;
 * otherwise it is outlined on the surface colour.
 */
@Composable
private fun ModeChip(label: String, on: Boolean, modifier: Modifier) {
    Box(
        modifier = modifier
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(if (on) Navy else MaterialTheme.colorScheme.surfaceContainerLowest)
            .border(1.dp, if (on) Navy else MaterialTheme.colorScheme.outline, RoundedCornerShape(22.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (on) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
