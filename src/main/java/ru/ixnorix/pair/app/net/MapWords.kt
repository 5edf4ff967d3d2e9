/*
 * Serializable word lists under items, a and b; defaults let payloads missing any key still
 * decode.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MapWords(
    val shared: Boolean = false,
    val status: String? = null,
    val items: List<MapWord> = emptyList(),
    val a: List<MapWord> = emptyList(),
    val b: List<MapWord> = emptyList(),
)
