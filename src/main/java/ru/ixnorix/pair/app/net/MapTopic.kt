/*
 * Serializable topic record; decoding fails without id, while missing block, name and reason
 * become empty strings.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MapTopic(
    val block: String = "",
    val id: String,
    val name: String = "",
    val reason: String = "",
)
