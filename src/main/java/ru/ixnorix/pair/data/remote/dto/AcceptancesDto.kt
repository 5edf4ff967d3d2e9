/*
 * Carries two acceptance flags, decoded from JSON keys named terms and processing.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AcceptancesDto(
    val terms: Boolean,
    val processing: Boolean,
)
