/*
 * Serializable day entry, where mark is optional and decodes to null when absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class WeekDay(
    val day: Int,
    val title: String,
    val text: String,
    val mark: String? = null,
)
