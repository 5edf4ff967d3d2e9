/*
 * Serializable pair of optional integers, self and guess, both defaulting to null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class QuizAnswer(
    val self: Int? = null,
    val guess: Int? = null,
)
