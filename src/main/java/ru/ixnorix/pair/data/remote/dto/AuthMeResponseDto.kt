/*
 * Decodes a JSON object holding account, acceptances and, under key auth_session, the session.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthMeResponseDto(
    val account: AuthAccountDto,
    val acceptances: AcceptancesDto,
    @SerialName("auth_session")
    val authSession: AuthSessionDto,
)
