package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/** Карточка колоды. */
@Serializable
data class DeckCard(val id: String, val text: String, val level: Int = 1, val favorite: Boolean = false)
