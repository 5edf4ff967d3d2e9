package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/** Request body carrying a position. */
@Serializable
data class PositionRequest(val position: Int)
