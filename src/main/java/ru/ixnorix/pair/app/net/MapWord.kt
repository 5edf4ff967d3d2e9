/*
 * Serializable word pair record; every field is optional, so missing keys decode as empty strings
 * or position zero.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MapWord(
    val id: String = "",
    val left: String = "",
    val right: String = "",
    val position: Int = 0,
)
