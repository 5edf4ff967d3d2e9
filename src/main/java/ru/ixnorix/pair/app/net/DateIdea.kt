/*
 * Describes one date idea as a serializable data value, with each field's default taking effect
 * when input lacks that key.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; open defaults to true, while the other flags default to
 * false.
 */
@Serializable
data class DateIdea(
    val id: String,
    val title: String = "",
    val minutes: Int = 0,
    val budget: Int = 0,
    val time: String = "",
    val home: Boolean = false,
    val steps: List<String> = emptyList(),
    val cover: String = "date",
    val favorite: Boolean = false,
    val free: Boolean = false,
    val open: Boolean = true,
)
