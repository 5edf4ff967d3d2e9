/*
 * Serializable response to a start call; every field except pairCode is required, so a missing key
 * makes decoding fail.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * expiresAt stays a raw string, and no date parsing happens here.
 */
@Serializable
data class StartResponseDto(
    @SerialName("session_id") val sessionId: String,
    val role: String,
    @SerialName("access_token") val accessToken: String,
    @SerialName("management_token") val managementToken: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("pair_code") val pairCode: String? = null,
)
