/*
 * Holds one deck decoded by kotlinx.serialization, with its cards, round counts and next round
 * time kept as a string.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and title are required; missing keys take these defaults, and SerialName maps the
 * snake_case keys.
 */
@Serializable
data class DeckContent(
    val id: String,
    val title: String,
    val cards: List<DeckCard> = emptyList(),
    val level: String = "",
    val cover: String = "",
    val position: Int = 0,
    val care: Boolean = false,
    val how: String? = null,
    @SerialName("round_size") val roundSize: Int = 0,
    val rounds: Int = 0,
    @SerialName("rounds_open") val roundsOpen: Int = 0,
    @SerialName("next_round_at") val nextRoundAt: String? = null,
)
