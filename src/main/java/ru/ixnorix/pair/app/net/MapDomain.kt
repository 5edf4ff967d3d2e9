package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Domain of the map. Only [id] is required; every other field has a default. */
@Serializable
data class MapDomain(
    val id: String,
    val name: String = "",
    val pattern: String? = null,
    val status: String? = null,
    val label: String? = null,
    val decision: JsonElement? = null,
    val satisfaction: String? = null,
    val desired: JsonElement? = null,
    val interpretation: MapInterpretation? = null,
)
