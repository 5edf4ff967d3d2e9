/*
 * Pairs each acceptance flag with a version string for JSON, using the snake_case keys set by
 * SerialName.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptancesRequestDto(
    @SerialName("terms_accepted") val termsAccepted: Boolean,
    @SerialName("processing_accepted") val processingAccepted: Boolean,
    @SerialName("terms_version") val termsVersion: String,
    @SerialName("processing_version") val processingVersion: String,
)
