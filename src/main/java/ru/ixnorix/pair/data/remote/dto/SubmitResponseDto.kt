/*
 * Serializable response body that carries nothing but one Boolean ok field.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubmitResponseDto(
    val ok: Boolean,
)
