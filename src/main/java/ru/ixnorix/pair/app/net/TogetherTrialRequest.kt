/*
 * Serializable request body; offerAccepted has no default, so it must be supplied, and it is
 * written as "offer_accepted".
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TogetherTrialRequest(
    @SerialName("offer_accepted") val offerAccepted: Boolean,
)
