/*
 * Serializable record of a daily question, with its id, version, text and answer; a missing level
 * decodes as 1.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class DailyQuestion(
  val id: String,
  val version: Int,
  val text: String,
  val answer: AnswerSpec,
  val level: Int = 1,
)
