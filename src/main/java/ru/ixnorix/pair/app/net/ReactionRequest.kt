/*
 * Request body with a reaction to the partner's daily answer and an optional note.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class ReactionRequest(
    val reaction: String?,
    val note: String? = null,
)
