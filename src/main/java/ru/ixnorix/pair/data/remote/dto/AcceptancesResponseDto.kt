/*
 * Nests one AcceptancesDto under a JSON object key named acceptances.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AcceptancesResponseDto(
    val acceptances: AcceptancesDto,
)
