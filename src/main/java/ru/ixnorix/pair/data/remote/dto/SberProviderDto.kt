/*
 * Serializable settings of the Sber sign-in provider; only the enabled flag is read.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SberProviderDto(
    val enabled: Boolean,
)
