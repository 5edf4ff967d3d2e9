/*
 * Decodes a JSON object in which the phone and sber keys are both required.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthProvidersDto(
    val phone: PhoneProviderDto,
    val sber: SberProviderDto,
)
