/*
 * Serializable request carrying a titled date of some kind, with an optional year.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class PairDateRequest(
    val kind: String,
    val title: String,
    val day: Int,
    val month: Int,
    val year: Int? = null,
)
