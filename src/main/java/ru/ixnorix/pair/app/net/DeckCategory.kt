/*
 * One category of the deck catalog and the decks it holds.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class DeckCategory(
    val decks: List<DeckSummary> = emptyList(),
)
