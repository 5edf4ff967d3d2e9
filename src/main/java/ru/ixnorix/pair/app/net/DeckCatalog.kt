package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/** Каталог колод. */
@Serializable
data class DeckCatalog(
    val categories: List<DeckCategory> = emptyList(),
    val favorites: Int = 0,
    val games: List<DeckSummary> = emptyList(),
)
