/*
 * Serializable body that pairs a challenge id with a token.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The challengeId field is read and written under the JSON key "challenge_id".
 */
@Serializable
data class EmailVerifyRequest(
    @SerialName("challenge_id") val challengeId: String,
    val token: String,
)
