/*
 * Request body that opens (recovers) one pair of the account.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecoverRequest(
    @SerialName("pair_id") val pairId: String,
)
