/*
 * Holds an immutable snapshot of values that kotlinx.serialization can encode and decode. Every
 * property has a default, so input that omits a key still decodes, and copy() gives updated
 * snapshots.
 */
package ru.ixnorix.pair.app

import kotlinx.serialization.Serializable

@Serializable data class WidgetState(
    val startYear: Int? = null,
    val startMonth: Int? = null,
    val startDay: Int? = null,
    val day: String? = null,
    val question: String? = null,
    val meAnswered: Boolean = false,
    val partnerAnswered: Boolean = false,
    val partnerJoined: Boolean = false,
    val questionDays: Int = 0,
    val meFirst: Boolean = false,
    val meGender: String? = null,
    val partnerGender: String? = null,
    val personal: Boolean = false,
    val hidden: Boolean = false,
)
