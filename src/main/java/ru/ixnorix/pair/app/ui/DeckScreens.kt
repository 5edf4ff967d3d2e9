/*
 * Overlay screens of the card decks: the catalog of decks and games, one open deck (swiped with
 * DeckDragHandler and settleDeck, its place kept by the view model), the favourite cards and the card game.
 * Stateless: each shows what its state holds and reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.app.DecksUi
import ru.ixnorix.pair.app.GameUi
import ru.ixnorix.pair.app.net.DeckSummary

private fun tile(deck: DeckSummary) =
    DeckTile(deck.id, coverRes(deck.cover.removePrefix("cover_")), deck.title, deck.cards, deck.level, deck.access == "free")

/** A shelf of deck tiles; a tile is shown locked unless its deck is open. */
@Composable
private fun Shelf(decks: List<DeckSummary>, onDeck: (String) -> Unit) {
    // Items are keyed by deck id, so tiles keep their identity when the list changes.
    LazyRow(contentPadding = PaddingValues(horizontal = 4.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(decks, key = { it.id }) { deck -> DeckShelfItemContent(tile(deck), onDeck, deck.open, navy) }
    }
}

@Composable
internal fun CatalogScreen(
    ui: DecksUi, unlocked: Boolean, onDeck: (String) -> Unit, onFavorites: () -> Unit, onBuyMap: () -> Unit,
    onRetry: () -> Unit, onClose: () -> Unit, onSafety: () -> Unit,
) {
    val catalog = ui.catalog
    OverlayPage("Колоды и игры", if (unlocked) "Подписка «Вдвоём» открыта" else null, Lead.CLOSE, onClose, onSafety) {
        // Until the catalog loads, the page shows only the state block with retry.
        if (catalog == null) {
            StateBlock(ui.error, "Загружаем колоды…", onAction = onRetry)
            return@OverlayPage
        }
        // An error is still shown as a notice when an older catalog is on screen.
        ui.error?.let { PageNotice(it) }
        if (catalog.favorites > 0) OutlineButton("★ Избранное · ${catalog.favorites}", onFavorites, Modifier.fillMaxWidth())
        // Empty categories are filtered out before indexing, so the first non-empty one gets the
        // "Колоды" heading and the rest get "Ещё колоды".
        catalog.categories.filter { it.decks.isNotEmpty() }.forEachIndexed { i, category ->
            SectionHead(if (i == 0) "Колоды" else "Ещё колоды", null, {}, 0.dp)
            Shelf(category.decks, onDeck)
        }
        if (catalog.games.isNotEmpty()) {
            SectionHead("Игры", null, {}, 0.dp)
            Shelf(catalog.games, onDeck)
        }
        SectionHead("Карта пары", null, {}, 0.dp)
        PageBody("Подробный разбор для двоих: роли, сферы и темы для разговора.")
        OutlineButton("Открыть разбор для пары", onBuyMap, Modifier.fillMaxWidth())
    }
}

@Composable
internal fun FavoritesScreen(ui: DecksUi, onDeck: (String) -> Unit, onClose: () -> Unit, onSafety: () -> Unit) {
    OverlayPage("★ Избранное", null, Lead.BACK, onClose, onSafety) {
        // Each favourite opens the deck it came from, by the card's deck id.
        if (ui.favorites.isEmpty()) PageBody("Отмечайте звёздочкой карточки в колодах — они соберутся здесь.")
        ui.favorites.forEach { card ->
            CheckChoice(card.text, card.deckTitle, destructive = false, enabled = true) { onDeck(card.deck) }
        }
    }
}

@Composable
internal fun DeckScreen(
    ui: DecksUi, onMove: (Int) -> Unit, onFavorite: (String) -> Unit, onRetry: () -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    val deck = ui.deck
    // A loaded but empty deck gets its own text; a missing deck shows loading while loading or
    // when there is no error, otherwise the error with retry.
    if (deck == null || deck.cards.isEmpty()) {
        OverlayPage(deck?.title ?: "Колода", null, Lead.CLOSE, onClose, onSafety) {
            if (deck != null) PageBody("В колоде пока нет карточек.")
            else StateBlock(ui.error, if (ui.loading || ui.error == null) "Открываем колоду…" else "", onAction = onRetry)
        }
        return
    }
    // The stored index is clamped to the card range; an index of 12 in a 10-card deck shows card
    // 10.
    val index = ui.index.coerceIn(0, deck.cards.lastIndex)
    val card = deck.cards[index]
    val total = deck.cards.size
    val scope = rememberCoroutineScope()
    // The drag offset is keyed by index and total, so a new card starts at offset 0.
    val drag = remember(index, total) { Animatable(0f) }
    // The measured width is kept at least 1, so the rotation below never divides by zero.
    val width = remember { mutableStateOf(1f) }
    val still = systemReducedMotion()
    OverlayPage(deck.title, "Карточка ${index + 1} из $total", Lead.CLOSE, onClose, onSafety, bottom = {
        androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both buttons send a relative step of -1 or +1 and are disabled at the first and last
            // card.
            OutlineButton("Назад", { onMove(-1) }, Modifier.weight(1f), enabled = index > 0)
            FilledButton("Дальше", { onMove(1) }, Modifier.weight(1f), enabled = index < total - 1)
        }
    }) {
        if (deck.care) PageBody("Колода о непростом. Можно остановиться в любой момент.")
        deck.how?.let { PageBody(it) }
        Column(
            Modifier.fillMaxWidth().heightIn(min = 280.dp)
                .onSizeChanged { width.value = it.width.toFloat().coerceAtLeast(1f) }
                .graphicsLayer { translationX = drag.value; rotationZ = drag.value * 6f / width.value }
                .pointerInput(index, total, DeckDragHandler(drag, index, total, scope, width, still) { onMove(it - index) })
                .clip(RoundedCornerShape(32.dp)).background(tintColor(Tint.ROLES)).padding(24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(deck.level.uppercase(), color = navy.copy(alpha = 0.7f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(card.text, color = navy, fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp, modifier = Modifier.padding(vertical = 24.dp))
        }
        // Favouriting is not offered in the deck whose id is "for-me".
        if (deck.id != "for-me") LinkButton(if (card.favorite) "★ В избранном" else "☆ В избранное", { onFavorite(card.id) })
        // The next-round date is shown only on the last card.
        if (index == total - 1 && deck.nextRoundAt != null) {
            PageBody("Новые карточки откроются ${shortDay(deck.nextRoundAt)}.")
        }
    }
}

@Composable
internal fun CardGameScreen(
    ui: GameUi, onMove: (Int) -> Unit, onRetry: () -> Unit, onPaywall: () -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    // Unlike DeckScreen, this screen passes onMove absolute positions, not relative steps.
    val total = ui.cards.size
    val title = ui.title.ifBlank { "Кто из нас?" }
    if (total == 0) {
        OverlayPage(title, null, Lead.CLOSE, onClose, onSafety) {
            // A locked game with no cards offers the paywall; otherwise it shows loading or the
            // error with retry.
            if (ui.locked) StateBlock(ui.error, "", "Открыть «Вдвоём»", onPaywall)
            else StateBlock(ui.error, if (ui.loading || ui.error == null) "Загружаем игру…" else "", onAction = onRetry)
        }
        return
    }
    // The position may equal total, which is the round-over state. With 5 cards, position 5 shows
    // "Раунд сыгран" and the end buttons.
    val at = ui.position.coerceIn(0, total)
    OverlayPage(title, if (at < total) "Карточка ${at + 1} из $total" else "Раунд сыгран", Lead.CLOSE, onClose, onSafety, bottom = {
        androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (at < total) {
                OutlineButton("Назад", { onMove(at - 1) }, Modifier.weight(1f), enabled = at > 0)
                // "Дальше" on the last card moves to total, which opens the end state.
                FilledButton("Дальше", { onMove(at + 1) }, Modifier.weight(1f))
            } else {
                OutlineButton("Закрыть", onClose, Modifier.weight(1f))
                FilledButton("Сначала", { onMove(0) }, Modifier.weight(1f))
            }
        }
    }) {
        ui.how?.let { PageBody(it) }
        Column(
            Modifier.fillMaxWidth().heightIn(min = 260.dp).clip(RoundedCornerShape(32.dp))
                .background(tintColor(Tint.ROLES)).clickable(role = Role.Button, enabled = at < total) { onMove(at + 1) }.padding(24.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                if (at < total) ui.cards[at].text else "Карточки этого раунда закончились",
                color = navy, fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp,
            )
        }
        if (ui.rounds > 0) PageBody("Открыто раундов: ${ui.roundsOpen} из ${ui.rounds}.")
        // The next-round date shows only after the round is finished.
        if (at >= total) ui.nextRoundAt?.let { PageBody("Новый раунд откроется ${shortDay(it)}.") }
    }
}
