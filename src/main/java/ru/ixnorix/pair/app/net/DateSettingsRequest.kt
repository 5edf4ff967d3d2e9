/*
 * Serializable request body carrying one flag, sent under the key remind_week.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DateSettingsRequest(
    @SerialName("remind_week") val remindWeek: Boolean,
)
