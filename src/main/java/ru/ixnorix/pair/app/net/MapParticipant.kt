/*
 * Serializable participant whose missing name decodes as empty and gender as null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MapParticipant(
    val name: String = "",
    val gender: String? = null,
)
