/*
 * Wraps a list of FavoriteCard records for serialization.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/**
 * A missing cards key decodes to an empty list instead of failing.
 */
@Serializable
data class FavoriteCards(val cards: List<FavoriteCard> = emptyList())
