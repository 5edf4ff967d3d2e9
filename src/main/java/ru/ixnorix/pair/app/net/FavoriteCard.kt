/*
 * Carries one card's id, text and deck references through kotlinx.serialization.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so each key, including the snake_case deck_title, must be present
 * to decode.
 */
@Serializable
data class FavoriteCard(
    val id: String,
    val text: String,
    val deck: String,
    @SerialName("deck_title") val deckTitle: String
)
