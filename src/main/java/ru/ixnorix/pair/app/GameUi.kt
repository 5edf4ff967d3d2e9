/*
 * Immutable game-screen state; the defaults give an empty, unlocked "who" deck at position zero
 * with no error.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.DeckCard

data class GameUi(
    val cards: List<DeckCard> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val deck: String = "who",
    val title: String = "",
    val how: String? = null,
    val locked: Boolean = false,
    val position: Int = 0,
    val roundSize: Int = 0,
    val rounds: Int = 0,
    val roundsOpen: Int = 0,
    val nextRoundAt: String? = null
)
