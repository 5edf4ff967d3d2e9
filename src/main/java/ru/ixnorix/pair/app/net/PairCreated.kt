/*
 * Decodes a pair-creation result from JSON, mapping its snake_case keys onto camelCase properties.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing pair_code decodes as null and a missing replaced_pair_closed as false.
 */
@Serializable
data class PairCreated(
    @SerialName("pair_id") val pairId: String,
    @SerialName("pair_code") val pairCode: String? = null,
    @SerialName("replaced_pair_closed") val replacedPairClosed: Boolean = false,
)
