/*
 * Holds one item decoded from JSON by kotlinx.serialization, with its text, options, bounds, a
 * condition and flags.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id must be present; absent keys take the defaults below, and the JSON keys when, allow_na
 * and client_only are mapped to renamed properties.
 */
@Serializable
data class V6Item(
    val id: String,
    val text: String = "",
    val kind: String = "",
    val type: String = "",
    val block: String = "",
    val domain: String? = null,
    val title: String? = null,
    val options: List<V6Option> = emptyList(),
    val min: Int? = null,
    val max: Int? = null,
    @SerialName("when") val condition: V6Condition? = null,
    @SerialName("allow_na") val allowNa: Boolean = false,
    val left: String? = null,
    val right: String? = null,
    @SerialName("client_only") val clientOnly: Boolean = false,
)
