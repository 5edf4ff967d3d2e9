package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/**
 * One side's comparison result. Both [status] and [pattern] are optional and
 * default to null when absent.
 */
@Serializable
data class PrivateComparison(
    val status: String? = null,
    val pattern: String? = null,
)
