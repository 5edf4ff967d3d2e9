/*
 * Serializable body that carries an integer position and an unconstrained state string.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class TalkProgressRequest(
    val position: Int,
    val state: String,
)
