/*
 * Holds one deck entry decoded with kotlinx.serialization: its identity, card count and access
 * fields, plus round-scheduling numbers.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from the input, while id through cover are required;
 * three round fields read snake_case keys such as round_size.
 */
@Serializable
data class DeckSummary(
    val id: String,
    val title: String,
    val cards: Int,
    val level: String,
    val access: String,
    val cover: String,
    val open: Boolean = false,
    val position: Int = 0,
    val care: Boolean = false,
    val how: String? = null,
    @SerialName("round_size") val roundSize: Int = 0,
    val rounds: Int = 0,
    @SerialName("rounds_open") val roundsOpen: Int = 0,
    @SerialName("next_round_at") val nextRoundAt: String? = null,
)
