/*
 * Request body with one required paused flag; without SerialName, its JSON key is the property
 * name.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SharingPauseRequest(
    val paused: Boolean,
)
