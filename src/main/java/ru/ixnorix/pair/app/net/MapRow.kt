/*
 * Holds one decoded JSON row; every property has a default, so missing keys decode without error.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * a and b keep raw JsonElement values, so any JSON shape is accepted there.
 */
@Serializable
data class MapRow(
    val name: String = "",
    val score: Double? = null,
    val label: String? = null,
    val role: String? = null,
    val a: JsonElement? = null,
    val b: JsonElement? = null,
    val interpretation: MapInterpretation? = null,
)
