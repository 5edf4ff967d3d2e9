/*
 * Serializable item carrying an id and its text, both required strings.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LikertItemDto(
    val id: String,
    val text: String,
)
