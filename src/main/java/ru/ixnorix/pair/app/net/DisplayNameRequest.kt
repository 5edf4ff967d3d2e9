/*
 * Serializable request body that sends a single name string under the JSON key display_name.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DisplayNameRequest(
    @SerialName("display_name") val displayName: String,
)
