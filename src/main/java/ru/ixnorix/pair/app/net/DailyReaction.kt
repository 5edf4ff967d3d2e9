/*
 * Serializable daily reaction whose reaction and note fields are optional and become null when
 * absent from the input.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class DailyReaction(
  val reaction: String? = null,
  val note: String? = null,
)
