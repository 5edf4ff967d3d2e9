/*
 * Holds the daily thoughts counters decoded from JSON, mapping snake_case keys onto these
 * properties.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key takes its default, so an empty object decodes as zero sent, limit three, unmuted.
 */
@Serializable
data class DailyThoughts(
    @SerialName("sent_today") val sentToday: Int = 0,
    val limit: Int = 3,
    @SerialName("received_unseen") val receivedUnseen: Int = 0,
    val muted: Boolean = false,
)
