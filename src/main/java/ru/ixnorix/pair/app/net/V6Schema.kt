/*
 * Deserializable payload holding two item lists, where a missing key decodes to an empty list.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class V6Schema(
    val items: List<V6Item> = emptyList(),
    @SerialName("status_items") val statusItems: List<V6Item> = emptyList(),
)
