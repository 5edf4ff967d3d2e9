/*
 * Draws one deck tile in a lazy list as a fixed 132 by 176 dp card with a cropped cover image, a
 * gradient scrim, an optional lock badge and white title and count text. A tap reports tile.key to
 * onDeck. A tile counts as locked only when it is not free and unlocked is false, and that one
 * test drives both the image filter and the lock badge.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * scrim is the colour that the bottom gradient fades into, at 75% alpha.
 */
@Composable
internal fun LazyItemScope.DeckShelfItemContent(
    tile: DeckTile,
    onDeck: (String) -> Unit,
    unlocked: Boolean,
    scrim: Color,
) {
    // One shape is shared by shadow and clip so the shadow outline and the clipped corners match.
    val shape = RoundedCornerShape(24.dp)
    // shadow comes before clip so the clip does not cut away the shadow, and clickable comes after
    // clip so the press indication stays inside the rounded corners.
    Box(
        Modifier
            .size(width = 132.dp, height = 176.dp)
            .shadow(
                elevation = 14.dp,
                shape = shape,
                ambientColor = Navy,
                spotColor = Navy,
            )
            .clip(shape)
            .clickable(role = Role.Button, onClick = { onDeck(tile.key) })
            .semantics(mergeDescendants = false) {
                // The count word comes from RuText.plural with three Russian forms. The access
                // part checks free before unlocked, so a free tile reads as free even when
                // unlocked is true.
                contentDescription = tile.title +
                    ", ${tile.cards} ${RuText.plural(tile.cards, "вопрос", "вопроса", "вопросов")}, " +
                    when {
                        tile.free -> "бесплатно"
                        unlocked -> "открыта"
                        else -> "в подписке"
                    }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The image has no description of its own because the card's semantics carries the label.
        // Crop fills the card while keeping the image's aspect ratio.
        Image(
            painter = painterResource(tile.cover),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
            // Paid decks that are still locked get the locked-art filter.
            colorFilter = if (!tile.free && !unlocked) lockedArt else null,
        )
        // Scrim behind the white text at the bottom of the cover.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        0.35f to Color.Transparent,
                        1f to scrim.copy(alpha = 0.75f),
                    ),
                ),
        )
        // Uses the same locked test as the image filter and pins the badge 8 dp in from the
        // top-right corner.
        if (!tile.free && !unlocked) {
            LockMark(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
            )
        }
        // The text is anchored bottom-left, over the darkest part of the scrim. The scrim stays
        // transparent down to 35% of the height and then darkens toward the bottom.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(start = 12.dp, top = 0.dp, end = 10.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                tile.title,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 17.sp,
                color = Color.White,
            )
            // Shows the same count and plural word that the description uses.
            Text(
                "${tile.cards} ${RuText.plural(tile.cards, "вопрос", "вопроса", "вопросов")}",
                fontSize = 11.sp,
                color = Color.White.copy(alpha = 0.9f),
            )
        }
    }
}
