package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Программа недель. */
@Serializable
data class WeekView(
    val id: String,
    val title: String,
    val sub: String = "",
    val access: String = "free",
    val open: Boolean = false,         // открыта сейчас
    val state: String = "new",
    val active: Boolean = false,
    val passed: Int = 0,
    val current: Int? = null,
    val wait: Boolean = false,
    val days: List<WeekDay> = emptyList(),
    @SerialName("final") val final: String? = null,
)
