/*
 * Serializable request body for a start call; SerialName maps three properties to snake_case keys.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both consent flags have no default, so callers must always set them.
 */
@Serializable
data class StartRequestDto(
    val mode: String,
    val name: String? = null,
    @SerialName("pair_code") val pairCode: String? = null,
    @SerialName("consent_processing") val consentProcessing: Boolean,
    @SerialName("consent_sensitive") val consentSensitive: Boolean,
)
