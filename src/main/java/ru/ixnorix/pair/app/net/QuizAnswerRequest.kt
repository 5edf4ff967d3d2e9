/*
 * Serializable request tying optional self and guess integers to a required round string.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class QuizAnswerRequest(
    val round: String,
    val self: Int? = null,
    val guess: Int? = null,
)
