/*
 * Holds an optional email hint from the JSON key email_hint, which is null when the key is absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountInfo(
    @SerialName("email_hint") val emailHint: String? = null,
)
