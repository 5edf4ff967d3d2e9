/*
 * Serializable request body holding only the phone number, sent under the key phone.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PhoneStartRequestDto(
    val phone: String
)
