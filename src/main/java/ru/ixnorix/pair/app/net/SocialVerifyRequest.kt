/*
 * Serializable body pairing provider, challenge_id and token; with no defaults, decoding needs all
 * three keys.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SocialVerifyRequest(
    val provider: String,
    @SerialName("challenge_id") val challengeId: String,
    val token: String,
)
