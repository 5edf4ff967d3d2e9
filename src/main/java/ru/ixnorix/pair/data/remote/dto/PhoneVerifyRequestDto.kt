/*
 * Serializable body pairing the challengeId from PhoneStartResponseDto with a code, sent as
 * challenge_id and code.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhoneVerifyRequestDto(
    @SerialName("challenge_id") val challengeId: String,
    val code: String
)
