/*
 * Renders a deck of square cards where only the front card takes drag input, and a scaled copy of
 * the card it would reveal sits behind it. Drag offset lives in an Animatable that is recreated
 * whenever the front index or card count changes, so each step starts from zero. Dragging, swipe
 * release (settle) and the arrow buttons all end in go, which animates the card out and then
 * writes the new front index through a callback. StackFace draws one card's art, which is fitted
 * to the card's width and shifted toward its focus point, then the look-specific finish and the
 * title and action overlays.
 */
package ru.ixnorix.pair.app.ui

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ixnorix.pair.R

/** Look of the stack's cards; plain unless provided. */
val LocalStackLook: ProvidableCompositionLocal<StackLook> = staticCompositionLocalOf { StackLook.PLAIN }

/**
 * Where each tile's focus sits vertically on its art, as a fraction of the
 * art's height.
 */
internal val ART_FOCUS = mapOf(
    R.drawable.scene_qlight to 0.550f,
    R.drawable.scene_qdark to 0.550f,
    R.drawable.scene_invite to 0.360f,
    R.drawable.scene_test to 0.550f,
    R.drawable.scene_map to 0.620f,
    R.drawable.cover_who to 0.470f,
    R.drawable.tile_think_wide to 0.310f,
)

/**
 * A swipeable stack of cards. The front card follows a horizontal drag and,
 * past a quarter of its width, leaves for the next or previous card; with
 * more than one card, arrows and dots below step through the stack.
 */
@Composable
fun CardStack(cards: List<StackCard>, modifier: Modifier = Modifier) {
    // Nothing is composed for an empty list, so every later index into cards is within range.
    if (cards.isEmpty()) return
    // Keyed on the list of card keys, so the front index returns to 0 whenever that key list
    // changes.
    var top by remember(cards.map { it.key }) { mutableIntStateOf(0) }
    val n = cards.size
    // Clamps a stale index, for example when the list shrinks without its keys changing.
    val at = top.coerceIn(0, cards.lastIndex)
    val scope = rememberCoroutineScope()
    // A new Animatable at 0 is created once go moves the front index, so go never has to reset the
    // offset itself.
    val drag = remember(at, n) { Animatable(0f) }
    // Kept at least 1 because it divides the drag in progress and rotation.
    val width = remember { mutableFloatStateOf(1f) }
    // The front card's measured height in pixels; 0 until it is first measured.
    val height = remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    val still = systemReducedMotion()
    // A rightward drag reveals the previous card and any other offset reveals the next one,
    // wrapping around; with n = 3 and at = 0, a positive drag gives (0 - 1 + 3) % 3 = 2.
    val nextIdx = (if (drag.value > 0f) at - 1 + n else at + 1) % n
    // Fraction of the width dragged, from 0 to 1; 100px on a 400px card gives 0.25.
    val progress = (abs(drag.value) / width.floatValue).coerceIn(0f, 1f)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The onSizeChanged width includes the 16dp side padding, so the swipe threshold and the
        // exit distance use the padded box's width.
        Box(
            modifier = Modifier
                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = if (n > 1) 10.dp else 0.dp)
                .fillMaxWidth()
                .onSizeChanged { width.floatValue = it.width.toFloat().coerceAtLeast(1f) },
            contentAlignment = Alignment.TopStart,
        ) {
            // With three or more cards, a third layer that is only tinted peeks out below the two
            // faces.
            if (n > 2) Box(
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer {
                        // Scaled about its centre, the layer shrinks and the 28dp downward shift
                        // leaves its lower edge visible below the front card.
                        scaleX = 0.9f; scaleY = 0.9f
                        translationY = 28.dp.toPx()
                    }
                    .clip(RoundedCornerShape(28.dp))
                    .background(tintColor(Tint.ROLES)),
            )
            // The card that a drag will reveal, drawn under the front card.
            if (n > 1) StackFace(
                cards[nextIdx],
                modifier = if (height.intValue > 0) {
                    // Pinned to the front card's measured height so both faces match; before the
                    // first measurement it sizes itself.
                    Modifier.height(with(density) { height.intValue.toDp() })
                } else {
                    Modifier
                }.graphicsLayer {
                    // Grows from 0.95 to full size as the drag progresses; at progress 0.5 the
                    // scale is 0.975 and the rise is 7dp short of its final place.
                    val s = 0.95f + 0.05f * progress
                    scaleX = s; scaleY = s
                    // Rises into place as the front card is dragged away.
                    translationY = (1f - progress) * 14.dp.toPx()
                },
            )
            val card = cards[at]
            StackFace(
                card,
                modifier = Modifier
                    .onSizeChanged { height.intValue = it.height }
                    .graphicsLayer {
                        translationX = drag.value
                        // Tilt follows the offset: dragging a full width rotates the card 8
                        // degrees.
                        rotationZ = drag.value * 8f / width.floatValue
                    }
                    .pointerInput(at, n) {
                        // Keyed on at and n, so detection restarts with the fresh Animatable after
                        // each step.
                        detectDragGestures(
                            onDragEnd = { settle(drag, scope, width, n, still, at) { top = it } },
                            onDragCancel = { settle(drag, scope, width, n, still, at) { top = it } },
                            onDrag = { _, d ->
                                scope.launch { drag.snapTo(drag.value + d.x) }
                            },
                        )
                    }
                    .semantics {
                        // The position is spoken one-based; the first of three cards reads 1 out
                        // of 3.
                        stateDescription = "Карточка ${at + 1} из $n"
                    },
            )
        }
        // Arrows and position dots appear only when there is somewhere to step.
        if (n > 1) Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StackArrow(
                symbol = "‹",
                label = "Предыдущая карточка",
                onClick = { go(n, drag, scope, still, at, width, -1) { top = it } },
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One dot per card; the front card's dot is stretched to 24dp and uses the
                // container colour.
                cards.indices.forEach { i ->
                    Box(
                        modifier = Modifier
                            .height(8.dp)
                            .width(if (i == at) 24.dp else 8.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (i == at) {
                                    MaterialTheme.colorScheme.primaryContainer
                                } else {
                                    MaterialTheme.colorScheme.surfaceContainerHigh
                                },
                            ),
                    )
                }
            }
            StackArrow(
                symbol = "›",
                label = "Следующая карточка",
                onClick = { go(n, drag, scope, still, at, width, 1) { top = it } },
            )
        }
    }
}

/**
 * Moves the front card by step, either 1 or -1, wrapping around the deck, after an exit animation
 * unless reduced motion is on. It does nothing for a single card or while an animation runs, so
 * rapid taps cannot skip several cards.
 */
private fun go(
    n: Int,
    drag: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    still: Boolean,
    at: Int,
    width: MutableFloatState,
    step: Int,
    setTop: (Int) -> Unit,
) {
    if (n < 2 || drag.isRunning) return
    scope.launch {
        // The card leaves against the direction of travel.
        if (!still) drag.animateTo(-step * width.floatValue * 1.15f, tween(260))
        // With n = 3, stepping back from 0 gives (0 - 1 + 3) % 3 = 2; adding n keeps the sum
        // non-negative.
        setTop((at + step + n) % n)
    }
}

/**
 * Decides what a released drag does. Past a quarter of the width, the card continues off in the
 * direction it was dragged and the deck steps. Otherwise it springs back to centre.
 */
internal fun settle(
    drag: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    width: MutableFloatState,
    n: Int,
    still: Boolean,
    at: Int,
    setTop: (Int) -> Unit,
) {
    // Leftward offset steps forward and rightward steps back, the same choice nextIdx makes for
    // the card shown underneath.
    val dir = if (drag.value < 0f) 1 else -1
    // With a 400px width, a drag of -120px exceeds 100px, so the deck steps to the next card;
    // -80px springs back.
    if (n > 1 && abs(drag.value) > width.floatValue * 0.25f) {
        go(n, drag, scope, still, at, width, dir, setTop)
    } else {
        scope.launch { drag.animateTo(0f, tween(200)) }
    }
}

/** settle for the drag handler of the card stack: the new top card goes into [index]. */
internal fun settleCardStack(
    drag: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    width: MutableFloatState,
    n: Int,
    still: Boolean,
    at: Int,
    index: MutableIntState,
) = settle(drag, scope, width, n, still, at) { index.intValue = it }

/** settle for the deck's drag handler, whose width is a plain MutableState. */
internal fun settleDeck(
    drag: Animatable<Float, AnimationVector1D>,
    at: Int,
    n: Int,
    scope: CoroutineScope,
    width: MutableState<Float>,
    still: Boolean,
    onMove: (Int) -> Unit,
) = settle(drag, scope, mutableFloatStateOf(width.value), n, still, at, onMove)

/** Fill under the art; the dark look fades into it. */
private val CardBottom = Color(0xFF0A0C1E)

/** Samples the art's bottom rows: a 24×1 strip that continues the art below
 * it, and whether that edge reads light. */
@Composable
private fun continuation(art: Int): Continuation {
    // The decoded bitmap comes from Compose's resource loader, and the sampling below runs again
    // only when the art changes.
    val bmp = ImageBitmap.imageResource(art)
    return remember(art) {
        val src = bmp.asAndroidBitmap()
        // The last rows of the art, about 1/60 of its height.
        val barH = (src.height / 60).coerceAtLeast(2)
        val y0 = src.height - barH
        val row = Bitmap.createBitmap(src, 0, y0, src.width, barH)
        // Filtered scaling averages each 1/24 of the band's width into one pixel; this strip is
        // later stretched under the art.
        val bins = Bitmap.createScaledBitmap(row, 24, 1, true)
        var lum = 0.0
        repeat(24) { x ->
            val c = bins.getPixel(x, 0)
            // BT.709 luma weights on the 0 to 255 channels, normalised to 0 to 1 per pixel.
            lum += (0.2126 * android.graphics.Color.red(c) + 0.7152 * android.graphics.Color.green(c) +
                0.0722 * android.graphics.Color.blue(c)) / 255.0
        }
        // The edge counts as light when the average over the 24 pixels is above 0.6.
        Continuation(
            strip = bins.asImageBitmap(),
            light = lum / 24 > 0.6,
        )
    }
}

/**
 * Draws one square card: art fitted to the card's width, the finish for the current look, then an
 * optional label, status pill, title, action and link.
 */
@Composable
private fun StackFace(card: StackCard, modifier: Modifier) {
    val look = LocalStackLook.current
    // The dark look never samples the art, so no strip is drawn under it and its title stays
    // white.
    val fade = if (look == StackLook.DARK) null else continuation(card.art)
    // Navy titles appear only on plain cards whose art ends in a light edge; every other case uses
    // white.
    val titleColor = if (look == StackLook.PLAIN && fade != null && fade.light) navy else Color.White
    // A light halo behind navy titles, a dark one behind white ones.
    val shadow = Shadow(
        color = if (titleColor == navy) {
            Color(0x99FFFFFF)
        } else {
            Color(0x99000000)
        },
        offset = Offset.Zero,
        blurRadius = 12f,
    )
    // Clipping follows the shadow, so the shadow is drawn outside the rounded clip rather than cut
    // off by it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .shadow(elevation = 18.dp, shape = RoundedCornerShape(28.dp), spotColor = navy, ambientColor = navy)
            .clip(RoundedCornerShape(28.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerLowest),
        contentAlignment = Alignment.TopStart,
    ) {
        val art = painterResource(card.art)
        // Height-to-width ratio of the art, square when unknown.
        val natural = art.intrinsicSize
        // An unknown intrinsic size is NaN, the comparison fails, and the art is then treated as
        // square.
        val aspect = if (natural.width > 0f) natural.height / natural.width else 1f
        BoxWithConstraints(
            modifier = Modifier
                .matchParentSize()
                .background(CardBottom),
        ) {
            // The art keeps its own aspect across the card's width.
            val bodyH = maxWidth * aspect
            // Shift that brings the art's focus toward 30% of the card
            // height; it never pushes the art down.
            val dy = (maxWidth * 0.3f - bodyH * card.focus).coerceIn(
                if (bodyH > maxWidth) maxWidth - bodyH else -bodyH * 0.35f,
                0.dp,
            )
            // Where the shifted art's bottom edge lands; 191.25dp in the example, which leaves
            // about 109dp for the strip to fill.
            val horizon = bodyH + dy
            // The strip starts 24dp above the art's bottom so it is already behind the art's
            // fading edge.
            if (fade != null && horizon < maxWidth) Image(
                painter = BitmapPainter(fade.strip, filterQuality = FilterQuality.High),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = horizon - 24.dp)
                    .height(maxWidth - horizon + 24.dp),
                contentScale = ContentScale.FillBounds,
            )
            // Where the strip continues the art, the art's last 24dp fade
            // out into it.
            val mask = if (fade == null || horizon >= maxWidth) {
                Modifier
            } else {
                // Offscreen compositing keeps the DstIn mask acting on the art layer alone, not on
                // the strip and card beneath.
                Modifier
                    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                    .drawWithContent {
                        drawContent()
                        // The point where fading starts, as a fraction of the art's height; for
                        // 225dp of art, (225 - 24) / 225 ≈ 0.893.
                        val keep = ((size.height - 24.dp.toPx()) / size.height).coerceIn(0f, 1f)
                        drawRect(
                            Brush.verticalGradient(0f to Color.Black, keep to Color.Black, 1f to Color.Transparent),
                            blendMode = BlendMode.DstIn,
                        )
                    }
            }
            // requiredHeight lets art taller than the card overflow its constraints.
            Image(
                painter = art,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .requiredHeight(bodyH)
                    .offset(y = dy + if (bodyH > maxWidth) (bodyH - maxWidth) / 2f else 0.dp)
                    .then(mask),
                contentScale = ContentScale.FillWidth,
            )
            // In the dark look, the art's edge blends into the flat card bottom.
            if (look == StackLook.DARK && horizon < maxWidth) {
                // Fades the art's lower edge into the card bottom.
                val fade = maxWidth * 0.14f
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .offset(y = horizon - fade)
                        .height(fade + 1.dp)
                        .background(Brush.verticalGradient(listOf(Color.Transparent, CardBottom))),
                )
            }
            // Dots that grow row by row, then a solid fill down to the bottom.
            if (look == StackLook.PATTERN) Canvas(modifier = Modifier.matchParentSize()) {
                val w = size.width
                // The dot band starts at 40% of the card height and covers 14% of it.
                val top = size.height * 0.4f
                val band = size.height * 0.14f
                val step = 7.dp.toPx()
                val dot = Color(0x800A0C1E)
                var y = top
                var row = 0
                while (y < top + band) {
                    // Radius rises linearly from 0 on the first row toward half the 7dp spacing,
                    // where neighbouring dots nearly touch.
                    val r = step * 0.5f * ((y - top) / band)
                    // Odd rows shift by half a step, staggering the grid.
                    var x = step / 2f + if (row % 2 == 1) step / 2f else 0f
                    while (x < w) {
                        drawCircle(dot, r, Offset(x, y))
                        x += step
                    }
                    y += step
                    row++
                }
                // The fill starts half a step above the row after the last one drawn, so it
                // continues the dots down to the card bottom.
                drawRect(dot, Offset(0f, y - step / 2f), Size(w, size.height - (y - step / 2f)))
            }
        }
        // A scrim that becomes nearly opaque toward the bottom, giving white titles contrast.
        if (look == StackLook.DARK) {
            // Darkens the lower card behind the title.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            0.42f to Color.Transparent,
                            0.60f to Color(0x800A0C1E),
                            1.0f to Color(0xF00A0C1E),
                        ),
                    ),
            )
        }
        // An empty label shows no chip.
        if (card.label.isNotEmpty()) {
            LabelChip(
                card.label,
                Modifier.align(Alignment.TopStart).padding(14.dp),
                true,
            )
        }
        // Caller-supplied content sits in a white pill in the top-right corner.
        card.status?.let { slot ->
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(14.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color.White.copy(alpha = 0.92f))
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                slot()
            }
        }
        // When a link is shown, the bottom padding and spacing shrink because the link adds its
        // own padded tap area.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(
                    start = 18.dp, end = 18.dp,
                    bottom = if (card.link != null && card.onLink != null) 6.dp else 18.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(
                if (card.link != null && card.onLink != null) 10.dp else 12.dp,
            ),
        ) {
            // Four lines at most, ellipsised, and marked as a heading for accessibility; the halo
            // applies to every look except dark.
            Text(
                text = card.title,
                color = titleColor,
                fontSize = 22.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth().semantics { heading() },
                style = LocalTextStyle.current.copy(shadow = if (look != StackLook.DARK) shadow else null),
            )
            // Primary action and an optional text link.
            card.action?.let { action -> card.onAction?.let { onAction ->
                FilledButton(action, onAction, Modifier.fillMaxWidth())
            } }
            // Like the action, the link needs both text and handler.
            card.link?.let { link -> card.onLink?.let { onLink ->
                Text(
                    text = link,
                    color = titleColor,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .offset(y = (-4).dp)
                        .align(Alignment.CenterHorizontally)
                        .clip(RoundedCornerShape(20.dp))
                        .clickable(role = Role.Button, onClick = onLink)
                        .heightIn(min = 40.dp)
                        .padding(horizontal = 12.dp, vertical = 11.dp),
                )
            } }
        }
    }
}

/**
 * A 48dp round tap target that shows a glyph and carries the given label as its content
 * description.
 */
@Composable
private fun StackArrow(symbol: String, label: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = symbol,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 22.sp,
        )
    }
}
