/*
 * Describes a serialized reply carrying an auth token, its expiry as an unparsed string, and the
 * account.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The auth_token and expires_at keys map onto camelCase properties, while account keeps its own
 * name.
 */
@Serializable
data class PhoneVerifyResponseDto(
    @SerialName("auth_token") val authToken: String,
    @SerialName("expires_at") val expiresAt: String,
    val account: AuthAccountDto,
)
