/*
 * Overlay screens of the card decks: the catalog of decks and games, one open deck, the favourite
 * cards and the card game. Stateless: each shows what its state holds and reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.app.DecksUi
import ru.ixnorix.pair.app.GameUi

@Composable
internal fun CatalogScreen(
    ui: DecksUi, unlocked: Boolean, onDeck: (String) -> Unit, onFavorites: () -> Unit, onBuyMap: () -> Unit,
    onRetry: () -> Unit, onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("Колоды и игры", null, Lead.CLOSE, onClose, onSafety)
        StateBlock(ui.error, if (ui.catalog == null) "Загружаем колоды…" else "", onAction = onRetry)
    }
}

@Composable
internal fun FavoritesScreen(ui: DecksUi, onDeck: (String) -> Unit, onClose: () -> Unit, onSafety: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("★ Избранное", null, Lead.BACK, onClose, onSafety)
    }
}

@Composable
internal fun DeckScreen(
    ui: DecksUi, onMove: (Int) -> Unit, onFavorite: (String) -> Unit, onRetry: () -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar(ui.deck?.title ?: "Колода", null, Lead.CLOSE, onClose, onSafety)
    }
}

@Composable
internal fun CardGameScreen(
    ui: GameUi, onMove: (Int) -> Unit, onRetry: () -> Unit, onPaywall: () -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar(ui.title.ifBlank { "Игра" }, null, Lead.CLOSE, onClose, onSafety)
    }
}
