/*
 * Serializable record holding two integer answer fields, dist and imp, for remote exchange.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DomainAnswerDto(val dist: Int, val imp: Int)
