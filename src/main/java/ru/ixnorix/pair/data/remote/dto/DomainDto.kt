/*
 * Serializable remote record of a domain's id, text and sensitive flag.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DomainDto(val id: String, val text: String, val sensitive: Boolean)
