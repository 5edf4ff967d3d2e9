/*
 * Request body carrying one flag, serialized under the thoughts_muted key.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SettingsRequest(
    @SerialName("thoughts_muted")
    val thoughtsMuted: Boolean,
)
