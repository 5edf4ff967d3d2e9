/*
 * Holds a dates screen payload decoded by kotlinx.serialization: ideas, an optional weekly idea,
 * at most one incoming and one outgoing invite, plus upcoming invites and dates.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes, with both flags becoming
 * true.
 */
@Serializable
data class DatesOverview(
    val ideas: List<DateIdea> = emptyList(),
    @SerialName("week_idea") val weekIdea: String? = null,
    val incoming: DateInvite? = null,
    val outgoing: DateInvite? = null,
    val upcoming: List<DateInvite> = emptyList(),
    val dates: List<PairDate> = emptyList(),
    @SerialName("remind_week") val remindWeek: Boolean = true,
    @SerialName("together_open") val togetherOpen: Boolean = true,
)
