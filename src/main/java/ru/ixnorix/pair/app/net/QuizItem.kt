/*
 * Serializable quiz item result keyed by id; any field missing from JSON falls back to its
 * default.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuizItem(
    val id: String,
    val guess: Int? = null,
    @SerialName("partner_answer") val partnerAnswer: Int? = null,
    val guessed: Boolean = false,
)
