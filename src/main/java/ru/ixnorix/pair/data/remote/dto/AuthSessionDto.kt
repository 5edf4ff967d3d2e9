/*
 * Decodes the expires_at JSON field, kept as an unparsed string.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthSessionDto(
    @SerialName("expires_at")
    val expiresAt: String,
)
