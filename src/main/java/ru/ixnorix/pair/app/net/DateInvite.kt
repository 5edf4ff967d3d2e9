/*
 * An invite to a date idea, as the dates overview carries it; from_me tells who sent it.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Приглашение на свидание. */
@Serializable
data class DateInvite(
    val id: String,
    @SerialName("idea_id") val ideaId: String,
    val at: String,
    val status: String = "",
    @SerialName("from_me") val fromMe: Boolean = false,
    val note: String? = null,
)
