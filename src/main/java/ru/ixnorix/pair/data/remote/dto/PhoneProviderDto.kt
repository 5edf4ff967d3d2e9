/*
 * Serializable settings where only enabled is required and a missing provider decodes as null.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhoneProviderDto(
    val enabled: Boolean,
    val provider: String? = null,
    @SerialName("test_mode") val testMode: Boolean = false,
)
