/*
 * Shows a horizontal row of cover cards the user can continue, with an edit mode for removing
 * them. ContinueBand owns the editing flag and passes it to ContinueCovers along with an onEdit
 * callback, so the header action, long-press and taps all change the same state. ContinueCovers
 * lays out the cards, tilts them while editing, and overlays a dismiss badge on each. Cover draws
 * one card: the image, a shade, a type tag, the title, an optional progress bar and a footer.
 * Opening and dismissing go only to the caller's callbacks; this code never changes the list.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Horizontal band of covers the user can continue. A long-press on a cover switches to editing,
 * where each cover gets a dismiss button; reduced motion is respected.
 *
 * @param wiggle when true AND the system allows motion AND it is currently editing the tiles sway.
 * @param startEditing initial editing state.
 */
@Composable
fun ContinueBand(
    items: List<ContinueItem>,
    onOpen: (ContinueItem) -> Unit,
    onDismiss: (ContinueItem) -> Unit,
    startEditing: Boolean = false,
    wiggle: Boolean = true,
) {
    // An empty list returns before any state is remembered, so no band is drawn, and if the list
    // later refills, editing starts again from startEditing.
    if (items.isEmpty()) return
    // remember has no key, so later changes to startEditing don't reset the flag once it exists.
    var editing by remember { mutableStateOf(startEditing) }
    SectionBand(tone = BandTone.MINT) {
        // The action label appears only while editing, and tapping it always leaves edit mode.
        SectionHead(title = "Продолжить", action = if (editing) "Готово" else null, onAction = { editing = false }, 16.dp)
        // moving is false when wiggle is off or systemReducedMotion() returns true, and that stops
        // the animation.
        ContinueCovers(items, editing, moving = wiggle && !systemReducedMotion(), onEdit = { editing = it }, onOpen = onOpen, onDismiss = onDismiss)
    }
}

/**
 * ContinuePink fills the progress bar and OnWhite colours the type tag text on its white chip.
 */
private val ContinuePink = Color(0xFFFF5A9F)
private val OnWhite = Color(0xFF101B4D)
/**
 * The cover stays clear down to 35% of its height, then darkens toward the bottom so the white
 * title and footer stay readable.
 */
private val ContinueShade = Brush.verticalGradient(0.35f to Color.Transparent, 1f to Color(0xD91A1033))
/**
 * Cuts saturation to 35% for covers whose item is waiting.
 */
private val Faded = ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0.35f) })

@Composable
private fun ContinueCovers(
    items: List<ContinueItem>,
    editing: Boolean,
    moving: Boolean,
    onEdit: (Boolean) -> Unit,
    onOpen: (ContinueItem) -> Unit,
    onDismiss: (ContinueItem) -> Unit,
) {
    // Read during composition, since the click lambdas below can't read composition locals
    // themselves.
    val haptic = LocalHapticFeedback.current
    // Swing amplitude in degrees.
    val swing = 1.6f
    // While editing with motion allowed, angle swings from -1.6 to 1.6 in 150 ms and back,
    // endlessly. Otherwise it is fixed at 1.6, so editing with reduced motion leaves a still,
    // alternating tilt, and outside editing rot is 0 anyway.
    val angle: Float = if (editing && moving) {
        rememberInfiniteTransition(label = "wiggle").animateFloat(
            initialValue = -swing,
            targetValue = swing,
            animationSpec = infiniteRepeatable(tween(150), RepeatMode.Reverse),
            label = "angle",
        ).value
    } else swing
    LazyRow(
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keying by item.key keeps each card's state attached to its item when another is
        // dismissed, and LazyRow throws on duplicate keys.
        itemsIndexed(items, key = { _, it -> it.key }) { i, it ->
            val rot = if (editing) (if (i % 2 == 0) angle else -angle) else 0f
            // The 8 dp top and end padding leaves room for the badge, which is offset outside the
            // cover's corner.
            Box(Modifier.padding(top = 8.dp, end = 8.dp).rotate(rot)) {
                // A tap while editing only leaves edit mode instead of opening the item, and a
                // long press always sets editing to true.
                Cover(
                    it,
                    Modifier.combinedClickable(
                        role = Role.Button,
                        onLongClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onEdit(true)
                        },
                        onClick = { if (editing) onEdit(false) else onOpen(it) },
                    ),
                )
                if (editing) {
                    // The badge shifts 8 dp right and up to match the padding, and sits above the
                    // cover because it is drawn later in the Box.
                    Box(
                        Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 8.dp, y = (-8).dp)
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE5484D))
                            .border(2.dp, Color.White, CircleShape)
                            .clickable(role = Role.Button) { onDismiss(it) }
                            .semantics { contentDescription = "Убрать «${it.title}» из «Продолжить»" },
                        contentAlignment = Alignment.Center,
                    ) { Text("✕", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                }
            }
        }
    }
}

@Composable
private fun Cover(item: ContinueItem, modifier: Modifier) {
    // Clipping happens before the children are drawn, so the image and the shade both get the 24
    // dp rounded corners of the fixed 158×204 card.
    Box(
        modifier
            .width(158.dp)
            .height(204.dp)
            .clip(RoundedCornerShape(24.dp)),
    ) {
        // Crop fills the whole card even when the image's aspect ratio differs.
        Image(
            painter = painterResource(coverRes(item.cover)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            colorFilter = if (item.waiting) Faded else null,
        )
        // Drawn after the image so the gradient sits on top of it.
        Box(Modifier.fillMaxSize().background(ContinueShade))
        // Type tag.
        Text(
            text = item.short,
            modifier = Modifier
                .padding(10.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White.copy(alpha = 0.92f))
                .padding(horizontal = 9.dp, vertical = 4.dp),
            color = OnWhite,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        // Anchored bottom-left, over the darkest part of the shade.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A long title is cut to two lines with an ellipsis.
            Text(
                text = item.title,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // Waiting items get no progress bar, so the footer moves up directly under the title.
            if (!item.waiting) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.White.copy(alpha = 0.35f)),
                ) {
                    // Progress is clamped before it sets the width: 1.4 gives a full bar, -0.2
                    // gives none, and 0.5 fills half the track.
                    Box(
                        Modifier
                            .fillMaxWidth(item.progress.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(ContinuePink),
                    )
                }
            }
            // The footer is always shown, waiting or not.
            Text(
                text = item.footer,
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
