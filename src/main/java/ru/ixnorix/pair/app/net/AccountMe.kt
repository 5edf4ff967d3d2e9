/*
 * Wraps an optional AccountInfo under the key account, and a missing key yields null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class AccountMe(
    val account: AccountInfo? = null,
)
