/*
 * Holds one season's data as decoded by kotlinx.serialization; only id, title and banner must be
 * present, and any other missing key falls back to its default.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys banner_sub and to map onto bannerSub and until.
 */
@Serializable
data class Season(
    val id: String,
    val title: String,
    val banner: String,
    @SerialName("banner_sub") val bannerSub: String = "",
    val icon: String = "heart",
    val color: String = "#FFC9DF",
    /** Дата окончания; может отсутствовать. */
    @SerialName("to") val until: String? = null,
    val ideas: List<String> = emptyList(),
    val decks: List<String> = emptyList(),
    val games: List<String> = emptyList(),
    val weeks: List<String> = emptyList(),
)
