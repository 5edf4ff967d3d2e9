/*
 * Serializable list of weeks plus an optional active value; missing fields decode as empty and
 * null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class WeeksOverview(
    val weeks: List<WeekView> = emptyList(),
    val active: String? = null,
)
