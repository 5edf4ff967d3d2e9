/*
 * Serializable snapshot of one day's question, holding the caller's side and an optional partner
 * side.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only day, question and me must be present in JSON, and the other fields fall back to defaults.
 */
@Serializable
data class DailyDay(
    val day: String,
    val question: DailyQuestion,
    val me: DailySide,
    val partner: DailySide? = null,
    val revealed: Boolean = false,
    @SerialName("days_together") val daysTogether: Int = 0,
    val thoughts: DailyThoughts? = null,
    /** Состав пары. */
    val members: List<DailyMember> = emptyList(),
)
