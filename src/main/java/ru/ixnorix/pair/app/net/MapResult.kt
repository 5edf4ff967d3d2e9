/*
 * Holds one decoded map response; every field has a default, so keys absent from the JSON decode
 * to empty or null values instead of failing.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The intimacy field stays a raw JsonElement, so its structure goes unchecked during decoding and
 * readers must inspect it themselves.
 */
@Serializable
data class MapResult(
    val version: String = "",
    val scales: Map<String, MapRow> = emptyMap(),
    val facets: Map<String, MapRow> = emptyMap(),
    val wellbeing: MapRow? = null,
    val domains: List<MapDomain> = emptyList(),
    val summary: MapInterpretation? = null,
    val topics: List<MapTopic> = emptyList(),
    val words: MapWords? = null,
    val intimacy: JsonElement? = null,
)
