package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Feature flags; every flag defaults to off when it is absent.
@Serializable
data class AppFeatures(
    val games: Boolean = false,
    val weeks: Boolean = false,
    val seasons: Boolean = false,
    @SerialName("continue") val continueOn: Boolean = false,
)
