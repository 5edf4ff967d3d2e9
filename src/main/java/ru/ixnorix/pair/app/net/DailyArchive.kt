/*
 * The pair's past daily questions, how many days the archive reaches back and the days together.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DailyArchive(
    val days: List<DailyDay> = emptyList(),
    @SerialName("archive_days") val archiveDays: Int = 0,
    @SerialName("days_together") val daysTogether: Int = 0,
)
