/*
 * Serializable holder of AccountPair values; an absent pairs field decodes as an empty list.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class AccountPairs(
    val pairs: List<AccountPair> = emptyList(),
)
