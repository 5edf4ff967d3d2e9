/*
 * Serializable daily mood summary; every field has a default, so absent keys still decode.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MoodOverview(
    val day: String = "",
    val today: MoodMark? = null,
    val share: Boolean = false,
    val history: List<MoodDay> = emptyList(),
    val partner: MoodMark? = null,
    @SerialName("together_open") val togetherOpen: Boolean = true,
)
