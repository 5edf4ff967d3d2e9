/*
 * Pairs a challenge identifier, serialized as challenge_id, with a code; both fields are required.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeRequest(
    @SerialName("challenge_id") val challengeId: String,
    val code: String,
)
