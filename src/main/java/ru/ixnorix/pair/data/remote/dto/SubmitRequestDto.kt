/*
 * Serializable request body holding integer answers and domain answer objects, each map keyed by
 * string.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubmitRequestDto(
    val answers: Map<String, Int>,
    val domains: Map<String, DomainAnswerDto>,
)
