/*
 * Draws a fixed set of 24-unit icons as Compose vector images built from SVG-style path strings.
 * MockIconImage caches a vector keyed on icon, tint and active, and buildMockVector builds it from
 * the Shape list that iconShapes returns for that icon. The tint colours the outlines, and active
 * adds fixed fill colours on some icons. The circle and roundRect helpers produce path strings for
 * shapes that would be awkward to write by hand.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One path to draw. d uses 24-unit viewport coordinates. A null stroke or fill leaves that part
 * unpainted. A non-zero rotate (degrees) turns only this path about (pivotX, pivotY).
 */
private data class Shape(
    val d: String,
    val stroke: Color? = null,
    val fill: Color? = null,
    val width: Float = STROKE,
    val rotate: Float = 0f,
    val pivotX: Float = 0f,
    val pivotY: Float = 0f
)

/**
 * Default stroke width in viewport units. At the default 24dp size it is 1.9dp, and it scales with
 * size, so at 48dp it is 3.8dp.
 */
private const val STROKE = 1.9f

/** Окружность: два полуарка. */
private fun circle(cx: Float, cy: Float, r: Float): String =
    "M${cx - r},$cy a$r,$r 0 1,0 ${2 * r},0 a$r,$r 0 1,0 ${-2 * r},0"

/** Прямоугольник со скруглёнными углами (y вниз, sweep-флаги как в SVG). */
private fun roundRect(x: Float, y: Float, w: Float, h: Float, r: Float): String =
    "M${x + r},$y h${w - 2 * r} a$r,$r 0 0 1 $r,$r v${h - 2 * r} a$r,$r 0 0 1 -$r,$r " +
        "h${-(w - 2 * r)} a$r,$r 0 0 1 -$r,-$r v${-(h - 2 * r)} a$r,$r 0 0 1 $r,-$r z"

@Composable
fun MockIconImage(
    icon: MockIcon,
    tint: Color,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    active: Boolean = false
) {
    // Rebuilds only when icon, active or tint changes, so recompositions with the same inputs
    // reuse the parsed vector.
    val vector = remember(icon, active, tint) { buildMockVector(icon, tint, active) }
    // contentDescription is null, so accessibility services get no label from the image; any
    // meaning has to come from the surrounding element.
    Image(
        painter = rememberVectorPainter(vector),
        contentDescription = null,
        modifier = modifier.size(size)
    )
}

private fun buildMockVector(icon: MockIcon, tint: Color, active: Boolean): ImageVector {
    // The viewport equals the default size in dp, so one path unit is 1dp at 24dp and the whole
    // icon scales with the size modifier.
    val b = ImageVector.Builder(
        name = icon.name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    )
    // Shapes are added in list order, so later shapes paint over earlier ones. A rotated shape is
    // wrapped in its own group so its rotation doesn't affect the others.
    iconShapes(icon, tint, active).forEach { s ->
        if (s.rotate != 0f) b.addGroup(rotate = s.rotate, pivotX = s.pivotX, pivotY = s.pivotY)
        // Round caps and joins apply to every stroked path; strokeLineWidth has no visible effect
        // on fill-only shapes whose stroke is null.
        b.addPath(
            pathData = PathParser().parsePathString(s.d).toNodes(),
            fill = s.fill?.let { SolidColor(it) },
            stroke = s.stroke?.let { SolidColor(it) },
            strokeLineWidth = s.width,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        )
        // Closes the group opened for this shape. Without it, every following shape would be
        // nested in the rotated group and turned with it.
        if (s.rotate != 0f) b.clearGroup()
    }
    return b.build()
}

/** Пути иконок (вьюпорт 24). */
private fun iconShapes(icon: MockIcon, tint: Color, active: Boolean): List<Shape> = when (icon) {
    // Horizon, half-sun and separate ray subpaths; active fills only the half-disc.
    MockIcon.TODAY -> listOf(
        Shape("M3 17h18", stroke = tint),
        Shape("M6.5 17a5.5 5.5 0 0111 0", stroke = tint, fill = if (active) Color(0xFFFFC94D) else null),
        Shape("M12 6.5v2M5.6 9.1l1.4 1.4M18.4 9.1L17 10.5M3.5 13.5h1.8M18.7 13.5h1.8", stroke = tint),
        Shape("M8 20.5h8", stroke = tint)
    )
    // Two overlapping cards, each rotated about its own centre. For the first, x 9.5 + 10/2 = 14.5
    // and y 3.5 + 14/2 = 10.5. The second card is drawn over the first.
    MockIcon.TOGETHER -> listOf(
        Shape(roundRect(9.5f, 3.5f, 10f, 14f, 2.5f), stroke = tint, fill = if (active) Color(0xFF72D2FF) else null, rotate = 12f, pivotX = 14.5f, pivotY = 10.5f),
        Shape(roundRect(4.5f, 5.5f, 10f, 14f, 2.5f), stroke = tint, fill = if (active) Color(0xFFFF8FC0) else null, rotate = -8f, pivotX = 9.5f, pivotY = 12.5f)
    )
    // Unlike the other icons, the two triangle markers are filled even when inactive, using tint,
    // and switch to fixed colours when active.
    MockIcon.WE -> listOf(
        Shape("M3.5 6.5l5.5-2 6 2 5.5-2v13l-5.5 2-6-2-5.5 2z", stroke = tint, fill = if (active) Color(0xFFE6E3FA) else null),
        Shape("M9 4.5v13M15 6.5v13", stroke = tint),
        Shape("M5.6 10.6h2.8l-1.4-2.4z", stroke = null, fill = if (active) Color(0xFFFF5A9F) else tint),
        Shape("M16.6 12h2.8l-1.4 2.4z", stroke = null, fill = if (active) Color(0xFF3157E4) else tint)
    )
    MockIcon.PROFILE -> listOf(
        Shape(circle(12f, 8.5f, 3.8f), stroke = tint, fill = if (active) Color(0xFFB9A7F5) else null),
        Shape("M4.8 20c1.3-3.6 4-5.4 7.2-5.4s5.9 1.8 7.2 5.4", stroke = tint)
    )
    // Ignores active; both paths use the heavier 2f stroke.
    MockIcon.SHIELD -> listOf(
        Shape("M12 3l7 3v5c0 4.5-3 8.3-7 10-4-1.7-7-5.5-7-10V6l7-3z", stroke = tint, width = 2f),
        Shape("M12 8v5M12 16h.01", stroke = tint, width = 2f)
    )
    // circle(12f, 5f, 1.8f) starts at x 10.2 and draws two half-arcs of width 3.6 there and back,
    // giving a filled dot with no outline.
    MockIcon.MORE -> listOf(
        Shape(circle(12f, 5f, 1.8f), stroke = null, fill = tint),
        Shape(circle(12f, 12f, 1.8f), stroke = null, fill = tint),
        Shape(circle(12f, 19f, 1.8f), stroke = null, fill = tint)
    )
    MockIcon.BACK -> listOf(Shape("M15 5l-7 7 7 7", stroke = tint, width = 2f))
    MockIcon.CLOSE -> listOf(Shape("M6 6l12 12M18 6L6 18", stroke = tint, width = 2f))
    // Ignores both tint and active: the heart is always filled with a fixed colour, and its left
    // half is outlined in another.
    MockIcon.HEART_DAYS -> listOf(
        Shape("M12 20s-7-4.4-7-10a4 4 0 0 1 7-2.6A4 4 0 0 1 19 10c0 5.6-7 10-7 10z", stroke = null, fill = Color(0xFFFF5A9F)),
        Shape("M12 20s-7-4.4-7-10a4 4 0 0 1 7-2.6", stroke = Color(0xFF72D2FF), width = 2f)
    )
    MockIcon.TALK -> listOf(
        Shape("M5 5h14a2 2 0 0 1 2 2v8a2 2 0 0 1-2 2H10l-5 4v-4a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2z", stroke = tint),
        Shape("M8 10h8M8 13h5", stroke = tint)
    )
    // circle(12f, 12f, 8.5f) yields "M3.5,12.0 a8.5,8.5 0 1,0 17.0,0 a8.5,8.5 0 1,0 -17.0,0", a
    // full ring that the tick is drawn over.
    MockIcon.CHECK -> listOf(
        Shape(circle(12f, 12f, 8.5f), stroke = tint),
        Shape("M8.5 12.2l2.4 2.4 4.6-5", stroke = tint, width = 2f)
    )
    // The teeth are a single closed polyline; the hub is a separate circle made of two arcs.
    MockIcon.GEAR -> listOf(
        Shape(
            "M18.82 9.12 L21.28 9.53 L21.28 14.47 L18.82 14.88 L18.86 14.78 L20.31 16.81 L16.81 20.31 L14.78 18.86 L14.88 18.82 " +
                "L14.47 21.28 L9.53 21.28 L9.12 18.82 L9.22 18.86 L7.19 20.31 L3.69 16.81 L5.14 14.78 L5.18 14.88 L2.72 14.47 " +
                "L2.72 9.53 L5.18 9.12 L5.14 9.22 L3.69 7.19 L7.19 3.69 L9.22 5.14 L9.12 5.18 L9.53 2.72 L14.47 2.72 L14.88 5.18 " +
                "L14.78 5.14 L16.81 3.69 L20.31 7.19 L18.86 9.22Z",
            stroke = tint
        ),
        Shape("M12 9a3 3 0 100 6 3 3 0 000-6z", stroke = tint)
    )
    MockIcon.BELL -> listOf(
        Shape("M6.5 16.5V11a5.5 5.5 0 0111 0v5.5l1.5 1.5h-14l1.5-1.5z", stroke = tint),
        Shape("M10 20.5a2.2 2.2 0 004 0", stroke = tint)
    )
    MockIcon.CALENDAR -> listOf(
        Shape(roundRect(4f, 5.5f, 16f, 14.5f, 3f), stroke = tint),
        Shape("M4 10h16M8.5 3.5v4M15.5 3.5v4", stroke = tint)
    )
    MockIcon.LOCK -> listOf(
        Shape(roundRect(5f, 11f, 14f, 9f, 2f), stroke = tint, width = 2.4f),
        Shape("M8 11V8a4 4 0 0 1 8 0v3", stroke = tint, width = 2.4f)
    )
    // roundRect(4f, 4f, 16f, 16f, 3.5f) starts at (7.5, 4) and draws straight edges of 16 - 2*3.5
    // = 9 units between corner arcs. The three pips lie on the diagonal.
    MockIcon.DICE -> listOf(
        Shape(roundRect(4f, 4f, 16f, 16f, 3.5f), stroke = tint),
        Shape(circle(8.8f, 8.8f, 1.3f), stroke = null, fill = tint),
        Shape(circle(12f, 12f, 1.3f), stroke = null, fill = tint),
        Shape(circle(15.2f, 15.2f, 1.3f), stroke = null, fill = tint)
    )
    // The question mark's dot is a small filled circle, and the plus sign at the top right uses a
    // thinner 1.6f stroke.
    MockIcon.QUIZ -> listOf(
        Shape("M5.5 4.5h10a2.5 2.5 0 0 1 2.5 2.5v6.5a2.5 2.5 0 0 1-2.5 2.5H10l-3.6 3v-3H5.5A2.5 2.5 0 0 1 3 13.5V7a2.5 2.5 0 0 1 2.5-2.5z", stroke = tint),
        Shape("M8.6 8.4a2 2 0 1 1 2.9 1.8c-.6.3-.9.8-.9 1.4v.3", stroke = tint),
        Shape(circle(10.6f, 13.6f, 0.95f), stroke = null, fill = tint),
        Shape("M19.5 2.5v3M18 4h3", stroke = tint, width = 1.6f)
    )
    // Each lens, stem and foot is a separate M subpath within a single Shape, so one stroke draws
    // all three.
    MockIcon.GLASSES -> listOf(
        Shape("M5 4h5.5v3.5a2.75 2.75 0 0 1-5.5 0z M7.75 10.25v8 M5.5 18.5h4.5", stroke = tint),
        Shape("M13.5 4H19v3.5a2.75 2.75 0 0 1-5.5 0z M16.25 10.25v8 M14 18.5h4.5", stroke = tint)
    )
    MockIcon.SMILE -> listOf(
        Shape(circle(12f, 12f, 8.5f), stroke = tint),
        Shape("M8.8 14a4 4 0 0 0 6.4 0", stroke = tint),
        Shape(circle(9.3f, 10f, 1.1f), stroke = null, fill = tint),
        Shape(circle(14.7f, 10f, 1.1f), stroke = null, fill = tint)
    )
    MockIcon.SNOW -> listOf(
        Shape("M12 3v18M4.2 7.5l15.6 9M4.2 16.5l15.6-9", stroke = tint),
        Shape(
            "M9.5 4.5L12 6l2.5-1.5M9.5 19.5L12 18l2.5 1.5M4.6 10.4l2.6-.4-.6-2.6M19.4 13.6l-2.6.4.6 2.6" +
                "M4.6 13.6l2.6.4-.6 2.6M19.4 10.4l-2.6-.4.6-2.6",
            stroke = tint
        )
    )
    MockIcon.PHONE -> listOf(
        Shape(roundRect(7f, 3f, 10f, 18f, 2.5f), stroke = tint),
        Shape("M11 17.5h2", stroke = tint)
    )
    MockIcon.HEART -> listOf(
        Shape("M12 19.5s-7-4.2-7-9.6a4 4 0 0 1 7-2.6 4 4 0 0 1 7 2.6c0 5.4-7 9.6-7 9.6z", stroke = tint)
    )
    // The head and shoulders are shifted left of centre to leave room for the plus sign on the
    // right.
    MockIcon.INVITE -> listOf(
        Shape(circle(10f, 8.5f, 3.5f), stroke = tint),
        Shape("M3.8 19.5c1.1-3.2 3.4-4.8 6.2-4.8s5.1 1.6 6.2 4.8", stroke = tint),
        Shape("M18.5 8v5M16 10.5h5", stroke = tint)
    )
}
