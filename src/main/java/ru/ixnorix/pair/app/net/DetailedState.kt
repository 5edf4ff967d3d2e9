/*
 * Decodes the submission status for self and partner; any flag missing from the JSON decodes as
 * false.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetailedState(
    @SerialName("self_submitted") val selfSubmitted: Boolean = false,
    @SerialName("partner_submitted") val partnerSubmitted: Boolean = false,
    val ready: Boolean = false,
)
