/*
 * Every field has a default, so absent JSON keys decode as position 0, idle, not ready.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class TalkProgress(
    val position: Int = 0,
    val state: String = "idle",
    val ready: Boolean = false,
    val revision: Int = 0,
)
