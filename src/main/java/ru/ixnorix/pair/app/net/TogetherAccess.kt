/*
 * Serializable access state; every field has a default, so JSON that omits any key still decodes,
 * with status falling back to "free".
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TogetherAccess(
    val status: String = "free",
    val until: String? = null,
    @SerialName("trial_available") val trialAvailable: Boolean = false,
    @SerialName("offer_url") val offerUrl: String? = null,
    val split: String? = null,
)
