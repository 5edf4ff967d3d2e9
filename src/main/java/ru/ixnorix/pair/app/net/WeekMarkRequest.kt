/*
 * Serializable request body pairing an integer day with a mark string.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class WeekMarkRequest(
    val day: Int,
    val mark: String
)
