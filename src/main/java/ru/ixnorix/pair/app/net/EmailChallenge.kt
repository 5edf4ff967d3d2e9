/*
 * Holds one challenge identifier, serialized under the name challenge_id.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailChallenge(
    @SerialName("challenge_id") val challengeId: String,
)
