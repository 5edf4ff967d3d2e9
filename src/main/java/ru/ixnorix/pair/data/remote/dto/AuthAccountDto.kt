/*
 * Carries an account id, phone hint and provider names, decoded by kotlinx.serialization from
 * JSON.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthAccountDto(
    val id: String,
    @SerialName("phone_hint")
    val phoneHint: String,
    val providers: List<String>,
)
