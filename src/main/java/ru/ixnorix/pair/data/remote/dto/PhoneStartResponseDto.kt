/*
 * Serializable response mapping snake_case keys to camelCase fields; expiresAt stays an unparsed
 * string, and challengeId is what PhoneVerifyRequestDto sends back.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhoneStartResponseDto(
    @SerialName("challenge_id") val challengeId: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("retry_after_seconds") val retryAfterSeconds: Long,
    @SerialName("phone_hint") val phoneHint: String
)
