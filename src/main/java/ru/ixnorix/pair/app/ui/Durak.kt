/*
 * Draws one playing card as a felt-styled Compose element: face-up with rank, suit and an optional
 * trump dot, or face-down with a heart pattern. Every dimension derives from the given width:
 * height, corner radius, dash lengths, padding and font sizes. A Canvas draws the dashed inner
 * frame and back pattern first, Text layers draw the face over it, and an optional white veil
 * covers everything last. Click handling and the spoken description are attached through the
 * modifier chain.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Red tints hearts and diamonds and Ink (Palette.kt) the other suits, while CardFelt and BackFelt start the
 * face and back gradients.
 */
private val Red = Color(0xFFE0457B)
private val CardFelt = Color(0xFFFFFBF4)
private val BackFelt = Color(0xFF7A55D6)

// ───────────────────────── Карта (фетр) ─────────────────────────

@Composable
internal fun FeltCard(
    card: DurakRules.Card?,
    width: Dp,
    trump: Int = -1,
    lifted: Boolean = false,
    dim: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // A fixed ratio, so a 60.dp card is 85.2.dp tall, and the corners round at 14% of the width.
    val height = width * 1.42f
    val shape = RoundedCornerShape(width * 0.14f)
    val faceBrush = if (card == null) {
        Brush.linearGradient(listOf(BackFelt, Color(0xFF5B3B8C)))
    } else {
        Brush.linearGradient(listOf(CardFelt, Color(0xFFF6EBDD)))
    }
    // Suit is an index 0..3 into the Russian suit names, and any other value throws here. The
    // default trump of -1 matches no suit, so no trump suffix is added.
    val a11y = if (card == null) "карта рубашкой" else {
        card.label + " " + listOf("пик", "червей", "бубен", "треф")[card.suit] + if (card.suit == trump) ", козырь" else ""
    }
    // Offset comes before clip, so a lifted card moves up 10.dp together with its rounded shape.
    // Clickable comes after clip, so the press indication stays inside the shape.
    val baseMod = Modifier
        .width(width).height(height)
        .offset(y = if (lifted) (-10).dp else 0.dp)
        .clip(shape)
        .background(faceBrush)
        .border(1.dp, Color(0x33000000), shape)
        .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
        .semantics { contentDescription = a11y }

    Box(modifier = baseMod) {
        Canvas(Modifier.fillMaxSize()) {
            // The frame is inset 8% of the width on each side. For example, at 100px wide it
            // starts at 8px and is 84px wide, with dashes of 6px and gaps of 4.5px.
            val pad = size.width * 0.08f
            val frame = if (card == null) Color.White.copy(alpha = 0.6f) else Color(0xFFE7D3B8)
            drawRoundRect(frame, topLeft = Offset(pad, pad),
                size = Size(size.width - pad * 2, size.height - pad * 2),
                cornerRadius = CornerRadius(pad, pad),
                style = Stroke(size.width * 0.025f, pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(size.width * 0.06f, size.width * 0.045f)
                )))
            if (card == null) {
                // Узор рубашки: сетка сердечек 3×4
                for (i in 0 until 4) for (j in 0 until 3) {
                    val cx = size.width * (0.27f + j * 0.23f)
                    val cyy = size.height * (0.20f + i * 0.20f)
                    val s = size.width * 0.06f
                    // Each heart starts at its bottom tip and runs two mirrored cubic curves up to
                    // the lobes, meeting at the centre notch and closing back at the tip.
                    val p = Path().apply {
                        moveTo(cx, cyy + s)
                        cubicTo(cx - s * 1.6f, cyy, cx - s, cyy - s * 1.1f, cx, cyy - s * 0.3f)
                        cubicTo(cx + s, cyy - s * 1.1f, cx + s * 1.6f, cyy, cx, cyy + s)
                        close()
                    }
                    drawPath(p, Color.White.copy(alpha = 0.35f))
                }
            }
        }
        if (card != null) {
            // Suit indices 1 and 2 match the ♥ and ♦ positions in the glyph string below.
            val red = card.suit == 1 || card.suit == 2
            val tint = if (red) Red else Ink
            val suitGlyph = "♠♥♦♣"[card.suit].toString()
            Column(Modifier.padding(start = width * 0.12f, top = width * 0.10f)) {
                // Sizes come from the numeric dp width turned into sp, so text grows with the card
                // and also with the user's font scale.
                Text(card.label, color = tint, fontSize = (width.value * 0.26f).sp,
                    fontWeight = FontWeight.Bold, lineHeight = (width.value * 0.28f).sp)
                Text(suitGlyph, color = tint, fontSize = (width.value * 0.22f).sp,
                    lineHeight = (width.value * 0.24f).sp)
            }
            // The large centre glyph sits 12% of the width below the middle and fades to 0.4 alpha
            // on a dimmed card.
            Text(suitGlyph, modifier = Modifier.align(Alignment.Center).offset(y = width * 0.12f),
                color = tint.copy(alpha = if (dim) 0.4f else 0.9f), fontSize = (width.value * 0.5f).sp)
            // RoundedCornerShape(50) uses a 50% radius, so the gold trump marker is a circle.
            if (card.suit == trump) {
                Box(Modifier.align(Alignment.TopEnd).padding(width * 0.10f)
                    .size(width * 0.14f).clip(RoundedCornerShape(50))
                    .background(Color(0xFFFFC94D)))
            }
        }
        // Drawn last, so the veil lies over the face text and the back pattern alike.
        if (dim) Box(Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.45f)))
    }
}
