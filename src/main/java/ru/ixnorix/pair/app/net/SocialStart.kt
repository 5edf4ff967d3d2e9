/*
 * Carries an optional authorize_url JSON value, which stays null when that key is absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SocialStart(
    @SerialName("authorize_url") val authorizeUrl: String? = null,
)
